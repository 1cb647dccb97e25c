/*
 * Stand-in for Google Play services' one-off GCM task (com.google.android.gms.gcm.OneoffTask):
 * a task run once, at the start of its execution window.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Runs a one-off task after the start of its execution window, with a negative start treated as no
 * delay. Unlike Google's builder, which throws when no execution window was set, build() here
 * accepts that case and gives a window of zero to zero.
 */
public class OneoffTask extends Task {
    private final long windowStartSeconds;

    OneoffTask(Builder builder) {
        super(builder.service, builder.tag, builder.extras, builder.updateCurrent);
        this.windowStartSeconds = builder.windowStartSeconds;
    }

    @Override
    long getDelaySeconds() {
        return Math.max(0, windowStartSeconds);
    }

    /**
     * Collects a one-off task. Persistence, network and charging requirements are kept but
     * not enforced: the stand-in host runs the task whatever the device state.
     */
    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private Bundle extras;
        private long windowStartSeconds;
        private long windowEndSeconds;
        private boolean persisted;
        private boolean updateCurrent;
        private int requiredNetwork = NETWORK_STATE_ANY;
        private boolean requiresCharging;

        public Builder() {
        }

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            this.windowStartSeconds = windowStartSeconds;
            this.windowEndSeconds = windowEndSeconds;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public OneoffTask build() {
            if (service == null) {
                throw new IllegalArgumentException("a task needs a service (setService)");
            }
            if (tag == null) {
                throw new IllegalArgumentException("a task needs a tag (setTag)");
            }
            if (windowEndSeconds < windowStartSeconds) {
                throw new IllegalArgumentException("the execution window ends before it starts");
            }
            return new OneoffTask(this);
        }
    }
}
