/*
 * Empty subclass in the app package, so all its behavior comes unchanged from
 * BaseFirebaseMessagingService.
 */
package ru.valneren.app;

import d.a.a.a.a.b.c.BaseFirebaseMessagingService;

public class AppFirebaseMessagingService extends BaseFirebaseMessagingService {
}
