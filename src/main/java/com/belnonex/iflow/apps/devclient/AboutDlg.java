/*
 * Builds a modal about dialog with an image button beside a read-only text area and a row holding
 * the OK button below. The image name and the text come from UIConfigMgr, and the dialog falls
 * back to built-in text showing the Env version and build when no text is available. The OK button
 * is also the root pane default, so Enter closes the dialog. The image button shares the same
 * listener, but actionPerformed disposes only for OK.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.model.util.Env;
import com.belnonex.iflow.model.util.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class AboutDlg extends JDialog implements ActionListener
{
	private JButton m_btnOk;
	private JFrame m_Frame;

	public AboutDlg(JFrame p_Frame)
	{
		// Delegates with a null applet, so Resources is built without one.
		this(p_Frame, null);
	}

	public AboutDlg(JFrame p_Frame, JApplet p_Applet)
	{
		super(p_Frame,"AboutDialog",true);
		m_Frame = p_Frame;
		Container cPane = getContentPane();

		JPanel panMain = new JPanel();
		panMain.setLayout(new BorderLayout(20,20));

		// OK button
		m_btnOk = new JButton("OK");
		m_btnOk.addActionListener(this);

		// buttons panel
		JPanel pnlBtn = new JPanel();
		// Two rows of five cells: two blanks put OK in the third cell of row one, and seven more
		// blanks fill the rest, ten cells in all.
		pnlBtn.setLayout(new GridLayout(2,5,0,0));
		// buttons in row 1
		pnlBtn.add(new JLabel(" "));
		pnlBtn.add(new JLabel(" "));
		pnlBtn.add(m_btnOk);
		for (int i=0;i<7;i++)
			pnlBtn.add(new JLabel(" "));

		Resources _resources = new Resources(this,p_Applet);

		// Icon panel
		String aboutBoxImageName = UIConfigMgr.getAboutBoxImageName();
		Image _image = _resources.getImage(aboutBoxImageName);
		ImageIcon imIcon = new ImageIcon(_image);
		JPanel pnlIcon = new JPanel();
		pnlIcon.setLayout(new BorderLayout());
		JButton btnIcon = new JButton(imIcon);
		btnIcon.addActionListener(this);
		btnIcon.setBorderPainted(false);
		btnIcon.setFocusPainted(false);
		btnIcon.setBorder(new EmptyBorder(20,20,20,20));
		pnlIcon.add(btnIcon, BorderLayout.CENTER);

		// Text info pane
		JPanel pnlTxt = new JPanel();
		pnlTxt.setLayout(new BorderLayout());
		JTextArea taInfo = new JTextArea();
		taInfo.setEditable(false);
		taInfo.setLineWrap(true);
		taInfo.setOpaque(false);
		String aboutBoxText = null;

		// A failing lookup is only logged at level 1 and leaves the text null, so the built-in
		// fallback below is used.
		try
			{
			  aboutBoxText = UIConfigMgr.getAboutBoxText();
			}
		catch (Exception e)
			{
	     	 Log.println(1, "AboutDlg.<constructor>" + e);
			}

    if (aboutBoxText != null)
    	taInfo.setText(aboutBoxText);
    else
    {
    	taInfo.setText(
			"\nInterstage Business Process Manager\n" +
			"Version "+ Env.vVersion +" Build "+ Env.vBuild +" \n" +
			"Copyright 1998-2004 \n" +
			"Sample Vendor Inc. \n" +
			"All rights reserved. \n\n" +
			"http://www.vendor.example"
		);
    }

		JPanel pnlTop = new JPanel(new GridLayout(1,2,10,10));
		pnlTop.add(pnlIcon);
		pnlTop.add(taInfo);

		// main layout
		panMain.add(pnlTop,BorderLayout.CENTER);
		panMain.add(pnlBtn,BorderLayout.SOUTH);
		Insets insets = panMain.getInsets();
		Dimension dd = new Dimension();
		// Fixed size; with zero insets the dialog becomes 780 by 260 pixels, and
		// setResizable(false) keeps it there.
		dd.width=insets.left+insets.right+750+30;
		dd.height=insets.top+insets.bottom+250+10;
		panMain.setPreferredSize(dd);
		panMain.setSize(dd);
		setSize(dd);
		cPane.add(panMain,BorderLayout.CENTER);
		getRootPane().setDefaultButton(m_btnOk);
		setTitle("About Interstage BPM");
		setResizable(false);
	}
	

	public void actionPerformed(ActionEvent p_ae)
	{
		if (p_ae.getSource() == m_btnOk)
		{
			dispose();
		}
	}
}
