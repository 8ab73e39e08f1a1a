/*
 * UsersConfig maps DeviceMode to this enum by constant name, so the names in the two enums must
 * match.
 */
package app.config;

/**
 * The users mode: the security mode of the data file, as the users screens see it.
 */
public enum AudioHost {
    ANY_DEVICE, RESTRICTED_DEVICES, CODE_REQUIRED, REGISTER, CALCULATOR, FALLING_BLOCKS, SNAKE
}
