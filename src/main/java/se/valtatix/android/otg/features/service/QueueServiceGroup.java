/*
 * A service group for queues that adds nothing beyond its title.
 */
package se.valtatix.android.otg.features.service;

public class QueueServiceGroup extends ServiceGroup {
    public QueueServiceGroup(String title) {
        super(title);
    }
}
