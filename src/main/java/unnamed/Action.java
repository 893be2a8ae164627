package unnamed;

/** The callback a screen hands to a dialog or sub-screen: perform() when it is done, perform(arg) with its answer. */
public interface Action {
    void perform();

    void perform(String arg);
}
