/*
 * Stand-in for the vendor UDDI browser panel com.softwareag.xbridge.gui.exc.editor.EXUDDIBrowserPanel
 * (not served by any registry), written on uddi4j: pick an inquiry URL, find services by name,
 * and select one; getWSDLURL gives the overview URL of the selected service's first tModel
 * that has one (its WSDL).
 */
package com.softwareag.xbridge.gui.exc.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceList;
import org.uddi4j.response.TModelDetail;

public class EXUDDIBrowserPanel extends JPanel implements ActionListener {
	private JDialog owner;
	private JComboBox servers = new JComboBox();
	private JTextField nameField = new JTextField(20);
	private JButton findButton = new JButton("Find");
	private DefaultListModel found = new DefaultListModel();
	private JList list = new JList(found);
	private Vector serviceKeys = new Vector();

	public EXUDDIBrowserPanel(JDialog owner) {
		super(new BorderLayout());
		this.owner = owner;
		servers.setEditable(true);
		JPanel top = new JPanel();
		top.add(new JLabel("Inquiry URL:"));
		top.add(servers);
		top.add(new JLabel("Service name:"));
		top.add(nameField);
		top.add(findButton);
		findButton.addActionListener(this);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	public void setUDDIQueryServerList(ArrayList urls) {
		servers.removeAllItems();
		for (int i = 0; i < urls.size(); i++)
			servers.addItem(urls.get(i));
	}

	public void actionPerformed(ActionEvent e) {
		found.clear();
		serviceKeys.clear();
		try {
			Vector names = new Vector();
			names.add(new Name(nameField.getText().trim().length() == 0 ? "%" : nameField.getText().trim()));
			ServiceList sl = proxy().find_service(null, names, null, null, null, 100);
			Vector infos = sl.getServiceInfos().getServiceInfoVector();
			for (int i = 0; i < infos.size(); i++) {
				ServiceInfo si = (ServiceInfo)infos.get(i);
				found.addElement(si.getNameString());
				serviceKeys.add(si.getServiceKey());
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(owner, ex.toString(), "UDDI", JOptionPane.ERROR_MESSAGE);
		}
	}

	private UDDIProxy proxy() throws Exception {
		UDDIProxy proxy = new UDDIProxy();
		proxy.setInquiryURL((String)servers.getSelectedItem());
		return proxy;
	}

	/**
	 * Returns the WSDL URL of the selected service, or null when none is selected or it has none.
	 */
	public String getWSDLURL() {
		int sel = list.getSelectedIndex();
		if (sel < 0)
			return null;
		try {
			UDDIProxy proxy = proxy();
			Vector services = proxy.get_serviceDetail((String)serviceKeys.get(sel)).getBusinessServiceVector();
			for (int s = 0; s < services.size(); s++) {
				BusinessService bs = (BusinessService)services.get(s);
				if (bs.getBindingTemplates() == null)
					continue;
				Vector bts = bs.getBindingTemplates().getBindingTemplateVector();
				for (int b = 0; b < bts.size(); b++) {
					BindingTemplate bt = (BindingTemplate)bts.get(b);
					if (bt.getTModelInstanceDetails() == null)
						continue;
					Vector tis = bt.getTModelInstanceDetails().getTModelInstanceInfoVector();
					for (int t = 0; t < tis.size(); t++) {
						TModelDetail td = proxy.get_tModelDetail(((TModelInstanceInfo)tis.get(t)).getTModelKey());
						Vector models = td.getTModelVector();
						for (int m = 0; m < models.size(); m++) {
							TModel tm = (TModel)models.get(m);
							if (tm.getOverviewDoc() != null && tm.getOverviewDoc().getOverviewURLString() != null)
								return tm.getOverviewDoc().getOverviewURLString();
						}
					}
				}
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(owner, ex.toString(), "UDDI", JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}
}
