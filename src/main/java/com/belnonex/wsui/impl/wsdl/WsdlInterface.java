package com.belnonex.wsui.impl.wsdl;

import java.util.Iterator;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;

/**
 * One SOAP binding of an imported WSDL, with its operations and endpoint.
 */
public class WsdlInterface {

	Definition definition;
	Binding binding;
	String soapVersion;
	String style;
	String endpoint;
	private SampleXmlBuilder sampleBuilder;

	public WsdlInterface(Definition definition, Binding binding, String soapVersion, String style, String endpoint) {
		this.definition = definition;
		this.binding = binding;
		this.soapVersion = soapVersion;
		this.style = style;
		this.endpoint = endpoint;
	}

	/** The binding's operation with that name, or null. */
	public WsdlOperation getOperationByName(String name) {
		Iterator itr = binding.getBindingOperations().iterator();
		while (itr.hasNext()) {
			BindingOperation op = (BindingOperation) itr.next();
			if (op.getName().equals(name)) {
				return new WsdlOperation(this, op);
			}
		}
		return null;
	}

	/** The schema index of the WSDL's types, built on first use. */
	synchronized SampleXmlBuilder getSampleBuilder() {
		if (sampleBuilder == null) {
			sampleBuilder = new SampleXmlBuilder(definition);
		}
		return sampleBuilder;
	}
}
