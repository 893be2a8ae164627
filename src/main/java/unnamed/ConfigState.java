/*
 * Holds one set of configuration attributes as mutable fields, read and written through plain
 * getters and setters that store and return values exactly as given. copy() builds a new instance
 * field by field, so a caller can change the copy without touching the source.
 */
package unnamed;

public final class ConfigState {
	/**
	 * Every String field except defaultValue starts as an empty string rather than null, so
	 * getters return non-null values until a setter stores null.
	 */
	private String name = "";
	private String description = "";
	private boolean selected = false;
	private boolean visible = true;
	private boolean locked = false;
	private boolean dirty = false;
	private String tag = "";
	private String hint = "";
	private String url = "";
	private String label = "";
	private String icon = "";
	/**
	 * The default is the text "False", not an empty string like the other String fields.
	 */
	private String defaultValue = "False";
	/**
	 * Starts at -1, and within this object only setIndex changes it.
	 */
	private int index = -1;
	private String summary = "";
	private String extra = "";
	private int mode = 1;

	public final String getName() {
		return name;
	}

	public final String getDefaultValue() {
		return defaultValue;
	}

	public final String getSummary() {
		return summary;
	}

	public final String getIcon() {
		return icon;
	}

	public final String getLabel() {
		return label;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final String getUrl() {
		return url;
	}

	public final String getTag() {
		return tag;
	}

	public final String getDescription() {
		return description;
	}

	public final void setIndex(int value) {
		index = value;
	}

	public final void setName(String s) {
		name = s;
	}

	public final void setDefaultValue(String s) {
		defaultValue = s;
	}

	public final void setSummary(String s) {
		summary = s;
	}

	public final void setIcon(String s) {
		icon = s;
	}

	public final void setLabel(String s) {
		label = s;
	}

	public final void setVisible(boolean flag) {
		visible = flag;
	}

	public final void setLocked(boolean flag) {
		locked = flag;
	}

	public final void setHint(String s) {
		hint = s;
	}

	public final void setSelected(boolean flag) {
		selected = flag;
	}

	public final void setUrl(String s) {
		url = s;
	}

	public final void setTag(String s) {
		tag = s;
	}

	public final void setDescription(String s) {
		description = s;
	}

	public final void setMode(int value) {
		mode = value;
	}

	public final void setDirty(boolean flag) {
		dirty = flag;
	}

	public final void setExtra(String s) {
		extra = s;
	}

	public final int getIndex() {
		return index;
	}

	public final int getMode() {
		return mode;
	}

	public final boolean isDirty() {
		return dirty;
	}

	public final String getExtra() {
		return extra;
	}


	/**
	 * Assigns all sixteen fields directly. Strings are immutable, so sharing their references
	 * means later setter calls on either object leave the other unchanged. A field added to the
	 * class must also be added here, or the copy keeps that field's default.
	 */
	public final ConfigState copy() {
		ConfigState cs = new ConfigState();
		cs.icon = icon;
		cs.summary = summary;
		cs.defaultValue = defaultValue;
		cs.index = index;
		cs.tag = tag;
		cs.url = url;
		cs.label = label;
		cs.hint = hint;
		cs.locked = locked;
		cs.visible = visible;
		cs.dirty = dirty;
		cs.selected = selected;
		cs.name = name;
		cs.description = description;
		cs.mode = mode;
		cs.extra = extra;
		return cs;
	}
}
