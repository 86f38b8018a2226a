/*
 * Lays out a From field, an address row with To, Cc, Bcc and Remove buttons, and a Subject field
 * on top, three AddressListPanels in the middle and the body underneath. Remove takes the selected
 * entries out of all three lists. The other buttons check the typed address with
 * AddressListPanel.isValidEMail, add it to the matching list and clear the field. The getters and
 * setters map straight onto the fields and lists.
 */
package com.belnonex.iflow.gui.timerview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.common.ErrorMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The e-mail a timer sends: sender, To, Cc and Bcc lists (an address typed in the field is
 * checked and added to one of them), subject and body.
 */
public class EmailPanel extends JPanel implements ActionListener {
	private MessageCatalog msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
	private JTextField fromField = new JTextField(25);
	private JTextField addressField = new JTextField(25);
	private JTextField subjectField = new JTextField(25);
	private JTextArea bodyArea = new JTextArea(5, 25);
	/**
	 * The To, Cc and Bcc lists, filled from the address field by the buttons of the same names.
	 */
	private AddressListPanel to, cc, bcc;
	private JButton btnTo, btnCc, btnBcc, btnRemove;

	public EmailPanel(boolean editable) {
		super(new BorderLayout(5, 5));
		to = new AddressListPanel(msgCat.getMsg("To"));
		cc = new AddressListPanel(msgCat.getMsg("Cc"));
		bcc = new AddressListPanel(msgCat.getMsg("Bcc"));
		JPanel top = new JPanel(new GridLayout(3, 1));
		top.add(row("From", fromField));
		JPanel address = row("Address", addressField);
		btnTo = button(address, "To");
		btnCc = button(address, "Cc");
		btnBcc = button(address, "Bcc");
		btnRemove = button(address, "Remove");
		top.add(address);
		top.add(row("Subject", subjectField));
		JPanel lists = new JPanel(new GridLayout(1, 3, 5, 5));
		lists.add(to);
		lists.add(cc);
		lists.add(bcc);
		add(top, BorderLayout.NORTH);
		add(lists, BorderLayout.CENTER);
		add(new JScrollPane(bodyArea), BorderLayout.SOUTH);
		// Called after the buttons exist, because setEditable switches them.
		setEditable(editable);
		setSize(820, 360);
	}

	private JPanel row(String key, JTextField field) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(new JLabel(msgCat.getMsg(key)));
		p.add(field);
		return p;
	}

	private JButton button(JPanel p, String key) {
		JButton b = new JButton(msgCat.getMsg(key));
		b.addActionListener(this);
		p.add(b);
		return b;
	}

	/**
	 * Text fields become read-only and buttons are disabled; the address lists themselves stay
	 * selectable.
	 */
	private void setEditable(boolean editable) {
		fromField.setEditable(editable);
		addressField.setEditable(editable);
		subjectField.setEditable(editable);
		bodyArea.setEditable(editable);
		btnTo.setEnabled(editable);
		btnCc.setEnabled(editable);
		btnBcc.setEnabled(editable);
		btnRemove.setEnabled(editable);
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		// Remove needs no typed address; each list drops its own selected entries.
		if (src == btnRemove) {
			to.removeSelected();
			cc.removeSelected();
			bcc.removeSelected();
			return;
		}
		// The typed address is trimmed before the check and before it is stored.
		String address = addressField.getText().trim();
		if (!AddressListPanel.isValidEMail(address)) {
			// An invalid address is reported and left in the field for correction.
			WindowUtil.errDlg(ErrorMessage.EMAIL_ADDRESS_INVALID, address);
			return;
		}
		(src == btnTo ? to : src == btnCc ? cc : bcc).add(address);
		// The line before sends To and Cc to their own lists and any other source to Bcc. The
		// field is cleared even when add ignored the address because it was already listed.
		addressField.setText("");
	}

	/**
	 * Only fills the field; the address reaches a list only when a To, Cc or Bcc button is
	 * pressed.
	 */
	public void setNewAddress(String address) { addressField.setText(address); }
	/**
	 * The sender is trimmed; the subject and body are returned exactly as typed.
	 */
	public String getMailFrom() { return fromField.getText().trim(); }
	public void setMailFrom(String from) { fromField.setText(from); }
	public String[] getMailTo() { return to.getAddresses(); }
	public void setMailTo(String[] a) { to.setAddresses(a); }
	public String[] getMailCc() { return cc.getAddresses(); }
	public void setMailCc(String[] a) { cc.setAddresses(a); }
	public String[] getMailBcc() { return bcc.getAddresses(); }
	public void setMailBcc(String[] a) { bcc.setAddresses(a); }
	public String getMailSubject() { return subjectField.getText(); }
	public void setMailSubject(String s) { subjectField.setText(s); }
	public String getMailBody() { return bodyArea.getText(); }
	public void setMailBody(String s) { bodyArea.setText(s); }
}
