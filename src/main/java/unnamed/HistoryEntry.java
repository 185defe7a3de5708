package unnamed;

/**
 * Pairs a shown label with the form action it stands for.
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
