/*
 * Keeps file extensions in lists grouped by how they are handled, filled once by the constructor.
 * classify maps one extension to a mode string, checking the lists in a fixed order. buildSummary
 * joins the image, plus and text lists into one string of extension-plus-digit entries and caches
 * it in typeSummary. Whether rar and zip also count as unsupported depends on two AppResources
 * flags read at construction.
 */
package unnamed;

import java.util.Vector;

public final class FileTypeRegistry
{
  /**
   * Extensions for which classify returns "-jpg".
   */
  public Vector imageTypes = new Vector();
  /**
   * Extensions that get a "+" mode: presentation types map to "+jpg", and rar and zip map to
   * "+rar" and "+zip".
   */
  public Vector plusTypes = new Vector();
  private Vector unsupportedTypes = new Vector();
  private Vector notConvertTypes = new Vector();
  public Vector textTypes = new Vector();
  /**
   * Holds the last result of buildSummary and stays empty until that method is called.
   */
  public String typeSummary = "";
  
  public FileTypeRegistry()
  {
    this.imageTypes.addElement("bmp");
    this.imageTypes.addElement("gif");
    this.imageTypes.addElement("ico");
    this.imageTypes.addElement("jpeg");
    this.imageTypes.addElement("jpg");
    this.imageTypes.addElement("png");
    this.imageTypes.addElement("tif");
    this.imageTypes.addElement("tiff");
    this.imageTypes.addElement("pcx");
    this.unsupportedTypes.addElement("aif");
    this.unsupportedTypes.addElement("aifc");
    this.unsupportedTypes.addElement("aiff");
    this.unsupportedTypes.addElement("asf");
    this.unsupportedTypes.addElement("asx");
    this.unsupportedTypes.addElement("au");
    this.unsupportedTypes.addElement("avi");
    this.unsupportedTypes.addElement("cda");
    this.unsupportedTypes.addElement("dvr-ms");
    this.unsupportedTypes.addElement("m1v");
    this.unsupportedTypes.addElement("m3u");
    this.unsupportedTypes.addElement("mid");
    this.unsupportedTypes.addElement("midi");
    this.unsupportedTypes.addElement("mp2");
    this.unsupportedTypes.addElement("mp2v");
    this.unsupportedTypes.addElement("mp3");
    this.unsupportedTypes.addElement("mpa");
    this.unsupportedTypes.addElement("mpe");
    this.unsupportedTypes.addElement("mpeg");
    this.unsupportedTypes.addElement("mpg");
    this.unsupportedTypes.addElement("mpv2");
    this.unsupportedTypes.addElement("rmi");
    this.unsupportedTypes.addElement("snd");
    this.unsupportedTypes.addElement("wav");
    this.unsupportedTypes.addElement("wax");
    this.unsupportedTypes.addElement("wm");
    this.unsupportedTypes.addElement("wma");
    this.unsupportedTypes.addElement("wmd");
    this.unsupportedTypes.addElement("wms");
    this.unsupportedTypes.addElement("wmv");
    this.unsupportedTypes.addElement("wmx");
    this.unsupportedTypes.addElement("wmz");
    this.unsupportedTypes.addElement("wpl");
    this.unsupportedTypes.addElement("wvx");
    this.unsupportedTypes.addElement("com");
    this.unsupportedTypes.addElement("exe");
    this.unsupportedTypes.addElement("dll");
    // Archives are added to the unsupported list only when archives are not allowed and the
    // restriction flag is set. They stay in plusTypes either way.
    if ((!AppResources.archivesAllowed) && (AppResources.restrictArchives))
    {
      this.unsupportedTypes.addElement("rar");
      this.unsupportedTypes.addElement("zip");
    }
    this.unsupportedTypes.addElement("jar");
    this.textTypes.addElement("txt");
    this.textTypes.addElement("doc");
    this.textTypes.addElement("xls");
    this.textTypes.addElement("html");
    this.textTypes.addElement("htm");
    this.textTypes.addElement("pdf");
    this.textTypes.addElement("docx");
    this.textTypes.addElement("xlsx");
    this.plusTypes.addElement("ppt");
    this.plusTypes.addElement("pps");
    this.plusTypes.addElement("rar");
    this.plusTypes.addElement("zip");
    this.plusTypes.addElement("pptx");
  }
  
  // Maps a file extension to its conversion mode
  public final String classify(String paramString)
  {
    // Lowercasing makes the lookup case-insensitive against the lowercase lists, so "JPG" yields
    // "-jpg".
    paramString = paramString.toLowerCase();
    if (this.imageTypes.indexOf(paramString) >= 0) {
      return "-jpg";
    }
    // Order matters here: with the archive restriction on, "zip" matches this list before
    // plusTypes and returns "unsurport" instead of "+zip".
    if (this.unsupportedTypes.indexOf(paramString) >= 0) {
      return "unsurport";
    }
    if (this.plusTypes.indexOf(paramString) >= 0)
    {
      if ((paramString.equals("ppt")) || (paramString.equals("pps")) || (paramString.equals("pptx"))) {
        return "+jpg";
      }
      if ((paramString.equals("rar")) || (paramString.equals("zip"))) {
        return "+" + paramString;
      }
    }
    if (this.notConvertTypes.indexOf(paramString) >= 0) {
      return "notconvert";
    }
    if (this.textTypes.indexOf(paramString) >= 0) {
      return "txt";
    }
    // An extension found in no list ends up here.
    return "unsurport";
  }
  
  // Lists every supported extension followed by its type code, without the trailing separator
  public final String buildSummary()
  {
    this.typeSummary = "";
    for (int i = 0; i < this.imageTypes.size(); i++) {
      // Image entries get digit 7, so "bmp" becomes "bmp7" followed by the separator.
      this.typeSummary = (this.typeSummary + this.imageTypes.elementAt(i).toString().trim() + "7" + AppResources.separatorChar);
    }
    // Presentations get 5, rar gets 3 and zip gets 4. rar and zip appear here even when classify
    // reports them unsupported, because plusTypes always holds them.
    for (int i = 0; i < this.plusTypes.size(); i++) {
      if ((this.plusTypes.elementAt(i).toString().trim().equals("ppt")) || (this.plusTypes.elementAt(i).toString().trim().equals("pps")) || (this.plusTypes.elementAt(i).toString().trim().equals("pptx"))) {
        this.typeSummary = (this.typeSummary + this.plusTypes.elementAt(i).toString().trim() + "5" + AppResources.separatorChar);
      } else if (this.plusTypes.elementAt(i).toString().trim().equals("rar")) {
        this.typeSummary = (this.typeSummary + this.plusTypes.elementAt(i).toString().trim() + "3" + AppResources.separatorChar);
      } else if (this.plusTypes.elementAt(i).toString().trim().equals("zip")) {
        this.typeSummary = (this.typeSummary + this.plusTypes.elementAt(i).toString().trim() + "4" + AppResources.separatorChar);
      }
    }
    for (int i = 0; i < this.textTypes.size(); i++) {
      // Text entries get digit 1, for example "txt1".
      this.typeSummary = (this.typeSummary + this.textTypes.elementAt(i).toString().trim() + "1" + AppResources.separatorChar);
    }
    // With the lists built here, the string ends "xlsx1" plus the separator, and cutting one
    // character leaves "xlsx1".
    this.typeSummary = this.typeSummary.trim().substring(0, this.typeSummary.length() - 1);
    return this.typeSummary;
  }
}
