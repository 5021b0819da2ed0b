package com.elrozo.virtual.client.hook.base;

/**
 * Stand-in for the app-virtualization engine's binder hook (see README "Stand-ins"): an engine
 * answers a system service's calls for the guest through it; this one hooks nothing.
 */
public class BinderInvocationStub {
}
