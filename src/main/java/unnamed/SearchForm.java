/*
 * Keeps one shared search form: create builds it with a query field and an engine choice. Its
 * state is read through the static isVisible, isSubmitted and getSearchUrl methods. commandAction
 * only sets flags and text; hiding the form just clears visible and does not switch screens. After
 * destroy, the static accessors return null or false.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form implements CommandListener {

	/**
	 * Set by create and cleared by destroy; the static accessors read it.
	 */
	private static SearchForm instance;
	private ChoiceGroup engineChoice;
	private TextField queryField;
	private String searchUrl;
	private String[] engineUrls;
	private boolean visible;
	private boolean submitted;

	private Command returnCommand = new Command("Return", Command.BACK, 2);
	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command emptyCommand = new Command("Empty", Command.ITEM, 3);
	private Command copyCommand = new Command("Copy", Command.ITEM, 2);
	private Command pasteCommand = new Command("Paste", Command.ITEM, 2);

	private SearchForm(String title) {
		super(title);
		addCommand(okCommand);
		addCommand(returnCommand);
		addCommand(emptyCommand);
		addCommand(copyCommand);
		addCommand(pasteCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command action, Displayable sender) {
		// The engine URL is chosen by the selected index, so engineUrls must line up with the
		// engine names given to create.
		if (action == okCommand) {
			searchUrl = ContentTypeChecker.buildSearchUrl(
					engineUrls[engineChoice.getSelectedIndex()],
					queryField.getString()
			);
			visible = false;
			submitted = true;
		} else {
			if (action == returnCommand) {
				visible = false;
			} else {
				if (action == copyCommand) {
					Application.instance.clipboard = queryField.getString();
				} else {
					if (action == emptyCommand) {
						queryField.setString("");
					} else {
						// The clipboard text is cut to the field's maximum size because
						// TextField.setString rejects longer text; a null clipboard empties the
						// field.
						if (action == pasteCommand) {
							queryField.setString(
									truncate(Application.instance.clipboard, queryField.getMaxSize())
							);
						}
					}
				}
			}
		}
	}

	public static String getSearchUrl() {
		if (instance == null || instance.searchUrl == null) {
			return null;
		}
		return instance.searchUrl.trim();
	}

	public static boolean isSubmitted() {
		if (instance == null) {
			return false;
		}
		return instance.submitted;
	}

	public static boolean isVisible() {
		if (instance == null) {
			return false;
		}
		return instance.visible;
	}

	/**
	 * Replaces any earlier instance. engineIcons must be null or as long as engineNames, as
	 * ChoiceGroup requires.
	 */
	public static Displayable create(String title, String proxyUrl, int maxQueryLength, String[] engineNames, Image[] engineIcons, String[] engineUrls) {
		instance = new SearchForm(title);
		// truncate(null, ...) returns null, so the field starts empty.
		instance.queryField = new TextField(null, truncate(null, maxQueryLength), maxQueryLength, TextField.ANY);
		instance.engineChoice = new ChoiceGroup("Search Engine", Choice.EXCLUSIVE, engineNames, engineIcons);
		instance.append(instance.queryField);
		instance.append(instance.engineChoice);
		instance.engineUrls = engineUrls;
		instance.visible = true;
		return instance;
	}

	/**
	 * Needs an earlier create; with no instance it throws NullPointerException.
	 */
	public static void destroy() {
		instance.queryField = null;
		instance.engineChoice = null;
		instance = null;
	}

	/**
	 * Example: a 70-character value with max 64 keeps its first 64 characters; null is returned
	 * unchanged.
	 */
	private static String truncate(String value, int max) {
		if ((value != null) && (value.length() > max)) {
			value = value.substring(0, max);
		}
		return value;
	}
}
