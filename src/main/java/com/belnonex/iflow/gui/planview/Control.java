package com.belnonex.iflow.gui.planview;

/**
*
* This class creates an object for controls.
*
*/

public class Control {
	/**
	 * At most one of these type flags is set per control; getType checks them in a fixed order and
	 * falls back to "Default" when none is set.
	 */
	private boolean text_type, textarea_type, radio_type , check_type, list_type, combo_type, calendar_type, default_type, password_type, readOnly_type, hidden_type;
	/**
	 * These statics are shared by every Control; per-control values live in the instance fields.
	 */
	public static String useDefTextCharWidth, useDefaultTextMaxChar, setDefTextCharWidth, setDefTextMaxChar;
	private String charWidthText, maxCharText;
	public static int setDefTARow, setDefTACol, useDefTARow, useDefTACol;
	private int rows, cols;
	private String charWidthPswd, maxCharPswd;
	public static String setDefPswdCharWidth, setDefPswdMaxChar, useDefPswdCharWidth, useDefPswdMaxChar;
	public static String setDefROCharWidth, useDefROCharWidth;
	public String charWidthRO;
	private boolean multi_selection;
	private String intialSelected,listRow;
	public String[] intialSel;
	public Object[][] Item;
	private String count;

	//Control for Text, Password, ReadOnly and Hidden fields
	public Control(String type, String CharWidth, String MaxChar) {
		// type must not be null. An unmatched type sets no flag, so getType reports "Default".
		// CharWidth is kept for Text, Password and ReadOnly, MaxChar only for Text and Password,
		// and Hidden keeps neither.
		if (type.equalsIgnoreCase("Text")) {
			text_type = true;
			charWidthText = CharWidth;
			maxCharText = MaxChar;
			password_type = false;
			readOnly_type = false;
			hidden_type = false;
		}

		else if (type.equalsIgnoreCase("PASSWORD")) {
			text_type = false;
			password_type = true;
			readOnly_type = false;
			hidden_type = false;
			charWidthPswd = CharWidth;
			maxCharPswd = MaxChar;
		}

		else if (type.equalsIgnoreCase("READONLY")) {
			text_type = false;
			password_type = false;
			readOnly_type = true;
			hidden_type = false;
			charWidthRO =   CharWidth;
		}

		else if (type.equalsIgnoreCase("HIDDEN")) {
			text_type = false;
			password_type = false;
			readOnly_type = false;
			hidden_type = true;
		}

		textarea_type = false;
		radio_type = false;
		check_type = false;
		list_type = false;
		combo_type = false;
		calendar_type = false;
		default_type = false;
		rows = 0;
		cols = 0;
		Item=null;
		count=null;
		intialSelected=null;
		intialSel=null;
		multi_selection = false;
	}

	//Control for TextArea
	Control(String type, int rows_s, int cols_s) {
		// Any type other than TEXTAREA sets nothing, leaving every field at its Java default.
		if (type.equalsIgnoreCase("TEXTAREA")) {
			textarea_type = true;
			rows = rows_s;
			cols = cols_s;

			text_type = false;
			radio_type = false;
			check_type = false;
			list_type = false;
			combo_type = false;
			calendar_type = false;
			default_type = false;
			password_type = false;
			readOnly_type = false;
			hidden_type = false;
			multi_selection = false;
			intialSelected=null;
			intialSel=null;
			count=null;
			Item=null;
		}
	}

	//Control for Default and Calendar
	Control(String type) {
		// Only DEFAULT and Calendar set a flag; any other type leaves all fields at their
		// defaults, and getType then still returns "Default".
		if (type.equalsIgnoreCase("DEFAULT")) {
			default_type = true;

			text_type = false;
			radio_type = false;
			check_type = false;
			list_type = false;
			combo_type = false;
			calendar_type = false;
			password_type = false;
			readOnly_type = false;
			hidden_type = false;
			multi_selection = false;
			intialSelected=null;
			intialSel=null;
			count=null;
		}

		else if (type.equalsIgnoreCase("Calendar")) {
			default_type = false;
			text_type = false;
			radio_type = false;
			check_type = false;
			list_type = false;
			combo_type = false;
			calendar_type = true;
			password_type = false;
			readOnly_type = false;
			hidden_type = false;
			multi_selection = false;
			intialSelected=null;
			intialSel=null;
			count=null;
		}
	}

	//Control for ListBox
	Control(String type, Object[][] list_s,boolean multiSelectFlag,String height_s) {
		// The type argument is not read, so this constructor always yields a list box. Only the
		// first two entries of each row are copied, so every row needs at least two; the entries
		// themselves are shared, not cloned.
		Item=new Object[list_s==null ? 0 : list_s.length][2];
		if (list_s!=null){
			for (int i=0; i<list_s.length ; i++){
				for(int j=0; j < 2; j++){
					Item[i][j]=list_s[i][j];
				}
			}
		}

		list_type = true;
		// Besides setMultiSelect, this is the only place multi-selection can be turned on.
		multi_selection = multiSelectFlag;
		listRow = height_s;
		radio_type = false;
		check_type = false;
		combo_type = false;
	}

	//Control for Combo,Radio,Check
	Control(String type, Object[][] list_s) {
		// Same two-entry row copy as the list box constructor; each row needs at least two
		// entries.
		Item=new Object[list_s==null ? 0 : list_s.length][2];
		if (list_s!=null){
			for (int i=0; i<list_s.length ; i++){
				for(int j=0; j < 2 ; j++){
					Item[i][j]=list_s[i][j];
				}
			}
		}
		// An unmatched type leaves every choice flag false, so getType reports "Default".
		if (type.equalsIgnoreCase("RADIO")) {
			radio_type = true;
			check_type = false;
			list_type = false;
			combo_type = false;
		}
		else if (type.equalsIgnoreCase("CHECK")) {
			check_type = true;
			radio_type = false;
			list_type = false;
			combo_type = false;
		}

		else if (type.equalsIgnoreCase("COMBO")) {
			combo_type = true;
			radio_type = false;
			check_type = false;
			list_type = false;
		}

		text_type = false;
		textarea_type = false;
		calendar_type = false;
		default_type = false;
		password_type = false;
		readOnly_type = false;
		hidden_type = false;
		// Radio, check and combo controls always start single-select.
		multi_selection = false;
		rows = 0;
		cols = 0;
		intialSel=null;
	}

	//Method to Set List Height
	public void setListHeight(String heightList) {
		listRow = heightList;
	}

	//Method to Set Selection
	public void setMultiSelect(boolean b) {
		multi_selection = b;
  }

	//Method to Check if Text Field is chosen
	public boolean getTEXT_TYPE() {
		return text_type;
	}

	//Method to Check if Text Area is chosen
	public boolean getTEXTAREA_TYPE() {
		return textarea_type;
	}
	//Method to Check if RadioButton is chosen
	public boolean getRADIO_TYPE() {
		return radio_type;
	}
	//Method to Check if CheckBox  is chosen
	public boolean getCHECK_TYPE() {
		return check_type;
	}
	//Method to Check if ListBox is chosen
	public boolean getLIST_TYPE() {
		return list_type;
	}
	//Method to Check if ComboBox is chosen
	public boolean getCOMBO_TYPE() {
		return combo_type;
	}
	//Method to Check if Calendar is chosen
	public boolean getCALENDAR_TYPE() {
		return calendar_type;
	}
	//Method to Check if Default is chosen
	public boolean getDEFAULT_TYPE () {
		return default_type;
	}

	//Method to Check if Password  chosen correct.
	public boolean getpass(){
		return password_type;
	}

	//Method to Check if readOnly chosen  correct.
	public boolean getreadonly(){
		return readOnly_type;
	}

	//Method to Check if Hidden  chosen  correct.
	public boolean gethidden(){
		return hidden_type;
	}

	//Method to get Selection
	public boolean getmulti_selection(){
		return multi_selection;
	}

	//Method to get CharWidth in Text Field
	public String getCharWidth(){
		return charWidthText;
	}

	//Method to get MaxChar in Text Field
	public String getMaxChar(){
		return maxCharText;
	}

	//Method to get Pswd CharWidth in Text Field
	public String getCharWidthPswd(){
		return charWidthPswd;
	}

	//Method to get Pswd MaxChar in Text Field
	public String getMaxCharPswd(){
		return maxCharPswd;
	}

	//Method to get read Only CharWidth in Text Field
	public String getCharWidthReadOnly(){
		return charWidthRO;
	}

	//Method to get Rows in Text Area
	public String getROWS() {
		// Yields "0" for every control not built as a text area.
		return  rows +"";
	}
	//Method to get Columns in Text Area
	public String getCOLS() {
		return  cols +"";
	}

	//Method to get the Object values
	public Object[] getItem(){
		// Each element is a two-entry row copied in the constructor; null for controls built
		// without items.
		return Item;
	}

	//Method to get the number of items
	public String getcount(){
		return count;
	}

	//Method to get the number of items to be displayed
	public String getListHeight(){
		return listRow;
	}

	//Method to get if multiple selection enabled
	public boolean getMultpleSelection(){
		// Same value as getmulti_selection.
		return multi_selection;
	}

	//Method to get the Inial Selected Object
	public String getintialSelected(){
		return intialSelected;
	}

	//	Method to get the Inial Selected Objects
	public String[] getintialSel(){
			return intialSel;
	}

	//Method to get Control Type
	public String getType(){
		// Order matters only if several flags are set: default and calendar win over all others.
		if (default_type)
			return "Default";
		else if(calendar_type)
			return "Calendar";
		else if(text_type)
			return "Text Field";
		else if(textarea_type)
			return "Text Area";
		else if(check_type)
			return "CheckBox";
		else if(radio_type)
			return "RadioButton";
		else if(combo_type)
			return "ComboBox";
		else if(list_type)
			return "ListBox";
		else if(hidden_type)
			return "Hidden";
		else if(readOnly_type)
			return "ReadOnly";
		else if(password_type)
			return "Password";
		else
			return "Default";
	}
}
