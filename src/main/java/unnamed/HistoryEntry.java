package unnamed;

/**
 * A browser history entry: the page's url, its parsed page (null once stripped) and its status.
 */
public final class HistoryEntry
{
  public int status;
  public String url;
  public FormContainer page;

  public HistoryEntry(String address, FormContainer form)
  {
    url = address;
    page = form;
  }
}
