package unnamed;

/** The Action under the name the forms and the file browser use for it. */
public interface FormCallback extends Action {
}
