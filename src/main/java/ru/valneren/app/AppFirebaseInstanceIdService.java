/*
 * Empty subclass in the app package, so all its behavior comes unchanged from
 * BaseFirebaseInstanceIdService.
 */
package ru.valneren.app;

import d.a.a.a.a.b.c.BaseFirebaseInstanceIdService;

public class AppFirebaseInstanceIdService extends BaseFirebaseInstanceIdService {

}
