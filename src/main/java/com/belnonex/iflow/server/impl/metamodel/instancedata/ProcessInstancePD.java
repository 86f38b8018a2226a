package com.belnonex.iflow.server.impl.metamodel.instancedata;

import com.belnonex.iflow.server.impl.common.NameValueSet;

/**
 * Private data of a process instance: its attachment set. It is stored in
 * ProcessInstanceStruct.attachments, in the byte form of NameValueSet, so those bytes can be
 * read either as a ProcessInstancePD or directly as the attachment NameValueSet.
 */
public class ProcessInstancePD implements java.io.Serializable
{
	public NameValueSet attachments = new NameValueSet();

	public static byte[] convertProcessInstancePDToByteArray(ProcessInstancePD pd) throws Exception
	{
		return NameValueSet.convertNameValueSetToByteArray(pd.attachments);
	}

	/**
	 * Null or empty bytes give a ProcessInstancePD with an empty attachment set.
	 */
	public static ProcessInstancePD convertProcessInstancePDFromByteArray(byte[] ba) throws Exception
	{
		ProcessInstancePD pd = new ProcessInstancePD();
		if (ba != null && ba.length > 0)
			pd.attachments = NameValueSet.convertNameValueSetFromByteArray(ba);
		return pd;
	}
}
