/*
 * One-method callback that receives a single yes-or-no result.
 */
package common;

public interface PermissionCallback {
    void onResult(boolean granted);
}
