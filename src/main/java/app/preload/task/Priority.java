/*
 * Preload urgency; ordinal rises from LOW to HIGH for queue ordering.
 */
package app.preload.task;

public enum Priority {
    LOW, NORMAL, HIGH; 

}
