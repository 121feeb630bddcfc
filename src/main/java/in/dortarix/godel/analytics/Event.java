package in.dortarix.godel.analytics;

/**
 * One tracked event. The setters return this so calls can be chained.
 */
public class Event {
    public String label;
    public String action;
    public Category category;

    public enum Category {
        UI
    }

    public Event setLabel(String label) {
        this.label = label;
        return this;
    }

    public Event setAction(String action) {
        this.action = action;
        return this;
    }

    public Event setCategory(Category category) {
        this.category = category;
        return this;
    }
}
