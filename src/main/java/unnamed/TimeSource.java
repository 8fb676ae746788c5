/*
 * Provides a time reading as a long through a single method, so any clock implementation can be
 * passed in.
 */
package unnamed;

interface TimeSource {
    long currentTime();
}
