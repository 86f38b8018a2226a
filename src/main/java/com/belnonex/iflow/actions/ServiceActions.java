package com.belnonex.iflow.actions;

import com.belnonex.iflow.server.intf.ServerEnactmentContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The remote command of the "Services" group of JavaActionDef.xml (the web-service actions are
 * WSDynamicInvoker's).
 */
public class ServiceActions
{
	/** The response attribute of the editor that asks not to wait for the command's output. */
	private static final String DO_NOT_WAIT = "DO NOT WAIT FOR RETURN";

	/**
	 * RemoteCommandEditor: sends the command held by the command attribute, followed by the
	 * additional input, as one line to the command service at host:port (e.g. "socat
	 * TCP-LISTEN:port,fork EXEC:sh"); the response attribute takes what the service writes back
	 * until it closes the connection.
	 */
	public void remoteCommand(String commandUda, String additionalInput, String host, String port, String responseUda,
			ServerEnactmentContext sec) throws Exception
	{
		String command = sec.getProcessAttribute(commandUda);
		if (additionalInput != null && additionalInput.trim().length() > 0)
			command = command + " " + additionalInput.trim();
		Socket s = new Socket(host.trim(), Integer.parseInt(port.trim()));
		try
		{
			OutputStream out = s.getOutputStream();
			out.write((command + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			s.shutdownOutput();
			if (responseUda == null || responseUda.length() == 0 || DO_NOT_WAIT.equals(responseUda))
				return;
			InputStream in = s.getInputStream();
			String response = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (response.endsWith("\n"))
				response = response.substring(0, response.length() - 1);
			sec.setProcessAttribute(responseUda, response);
		}
		finally
		{
			s.close();
		}
	}
}
