// Stands in for fused location (com.google.android.gms.location.CurrentLocationRequest).
package com.google.android.gms.location;

public final class CurrentLocationRequest {
    private final int priority;

    CurrentLocationRequest(int priority) {
        this.priority = priority;
    }

    public static final class Builder {
        private int priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public CurrentLocationRequest build() {
            return new CurrentLocationRequest(priority);
        }
    }
}
