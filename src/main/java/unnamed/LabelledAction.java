package unnamed;

/**
 * Pairs a shown label with the form action it stands for.
 */
public final class LabelledAction
{
  public int index;
  public String label;
  public FormContainer action;

  public LabelledAction(String paramString, FormContainer paramHtmlAction)
  {
    label = paramString;
    action = paramHtmlAction;
  }
}
