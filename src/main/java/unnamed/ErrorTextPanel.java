/*
 * Clears the inherited focused index, then sets text using title twice.
 */
package unnamed;

final class ErrorTextPanel extends MenuItem {
  
    final void showText(String text, int title) {
      focused=-1;
      super.setText(text,title,title);
    }
}
