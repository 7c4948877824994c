/*
 * The event classes carry no fields, so EventBus subscribers tell them apart by class alone, as
 * the deployment test's onChange and onComplete handlers do.
 */
package com.dranoren.slandroidplatform;

/**
 * The events posted on EventBus's default bus.
 */
public class SLMessageEvents {

    /** A resort channel was registered, downloaded or failed. */
    public static class SL_EVENT_DEPLOYMENT_CHANGE {
    }

    /** A resort channel was promoted, or reverted to shipped content. */
    public static class SL_EVENT_DEPLOYMENT_COMPLETE {
    }

    public static class SL_EVENT_APP_TO_FOREGROUND {
    }
}
