/*
 * Stand-in for the site's UDDI version 2 registry: a small in-memory registry on loopback that
 * answers, over SOAP 1.1 on HTTP, the inquiry and publish calls the engine's UDDIPublisher makes
 * through uddi4j (get_authToken, save_service, save_binding, save_tModel, find_business,
 * find_service, find_binding, find_tModel, get_serviceDetail, delete_service, delete_binding,
 * delete_tModel). Requests and answers are read and written with uddi4j's own data classes.
 * Any non-empty user id logs in. The business entities the engine publishes under are created
 * at start. Names match as in UDDI v2: '%' is a wildcard, otherwise a name matches as a prefix,
 * ignoring case unless caseSensitiveMatch is given; exactNameMatch asks for the whole name.
 *
 * Usage: java standin.uddi.UddiRegistry [port (default 18090)] [business name...]
 * Inquiry URL http://localhost:<port>/uddi/inquiry, publish URL http://localhost:<port>/uddi/publish.
 */
package standin.uddi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.uddi4j.datatype.Name;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.request.DeleteBinding;
import org.uddi4j.request.DeleteService;
import org.uddi4j.request.DeleteTModel;
import org.uddi4j.request.FindBinding;
import org.uddi4j.request.FindBusiness;
import org.uddi4j.request.FindService;
import org.uddi4j.request.FindTModel;
import org.uddi4j.request.GetAuthToken;
import org.uddi4j.request.GetServiceDetail;
import org.uddi4j.request.SaveBinding;
import org.uddi4j.request.SaveService;
import org.uddi4j.request.SaveTModel;
import org.uddi4j.response.AuthToken;
import org.uddi4j.response.BindingDetail;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessInfos;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceInfos;
import org.uddi4j.response.ServiceList;
import org.uddi4j.response.TModelDetail;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelInfos;
import org.uddi4j.response.TModelList;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.FindQualifier;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.KeyedReference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UddiRegistry implements HttpHandler {

	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String UDDI = "urn:uddi-org:api_v2";
	static final String OPERATOR = "standin.uddi";

	/** business key -> business name */
	final Map businesses = new LinkedHashMap();
	/** service key -> BusinessService (with its binding templates) */
	final Map services = new LinkedHashMap();
	/** tModel key -> TModel */
	final Map tModels = new LinkedHashMap();
	private HttpServer server;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
		List names = new ArrayList();
		for (int i = 1; i < args.length; i++) {
			names.add(args[i]);
		}
		UddiRegistry registry = start(port, names);
		System.out.println("UDDI registry on http://localhost:" + registry.getPort() + "/uddi/inquiry and /uddi/publish, businesses " + registry.businesses.values());
	}

	/** Starts the registry on loopback (port 0: any free port) with the given business entities. */
	public static UddiRegistry start(int port, List businessNames) throws Exception {
		UddiRegistry registry = new UddiRegistry();
		for (int i = 0; i < businessNames.size(); i++) {
			registry.businesses.put(newKey(), businessNames.get(i));
		}
		registry.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// Inquiry and publish calls are both answered on any path under /uddi and for any HTTP
		// method, whereas a UDDI v2 registry takes publish calls only at its own publish URL.
		registry.server.createContext("/uddi", registry);
		registry.server.start();
		return registry;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	static String newKey() {
		return UUID.randomUUID().toString().toUpperCase();
	}

	public void handle(HttpExchange exchange) {
		int status = 200;
		byte[] answer;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document request = dbf.newDocumentBuilder().parse(exchange.getRequestBody());
			Element body = firstChild(firstChild(request.getDocumentElement(), "Body"), null);
			Document response = dbf.newDocumentBuilder().newDocument();
			Element envelope = response.createElementNS(SOAP_ENV, "soapenv:Envelope");
			response.appendChild(envelope);
			Element responseBody = response.createElementNS(SOAP_ENV, "soapenv:Body");
			envelope.appendChild(responseBody);
			try {
				synchronized (this) {
					answer(body, responseBody);
				}
			} catch (Exception e) {
				status = 500;
				fault(responseBody, e.getMessage() == null ? e.toString() : e.getMessage());
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(response), new StreamResult(bos));
			answer = bos.toByteArray();
		} catch (Exception e) {
			status = 500;
			answer = e.toString().getBytes();
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, answer.length);
			OutputStream os = exchange.getResponseBody();
			os.write(answer);
			os.close();
		} catch (Exception e) {
			exchange.close();
		}
	}

	void answer(Element request, Element body) throws Exception {
		String call = request.getLocalName();
		if (call.equals("get_authToken")) {
			GetAuthToken req = new GetAuthToken(request);
			// Any non-empty user id gets a token and no credential is checked. The save and delete
			// calls below never check the token either, unlike a UDDI v2 registry, which rejects a
			// wrong password or a bad authInfo.
			if (req.getUserID() == null || req.getUserID().length() == 0) {
				throw new Exception("E_unknownUser: no user id");
			}
			AuthToken token = new AuthToken(OPERATOR, "authToken:" + newKey());
			token.saveToXML(body);
		} else if (call.equals("save_service")) {
			Vector saved = new Vector();
			Iterator itr = new SaveService(request).getBusinessServiceVector().iterator();
			while (itr.hasNext()) {
				saved.add(saveService((BusinessService) itr.next()));
			}
			ServiceDetail detail = new ServiceDetail();
			detail.setOperator(OPERATOR);
			detail.setBusinessServiceVector(saved);
			detail.saveToXML(body);
		} else if (call.equals("save_binding")) {
			Vector saved = new Vector();
			Iterator itr = new SaveBinding(request).getBindingTemplateVector().iterator();
			while (itr.hasNext()) {
				BindingTemplate bt = (BindingTemplate) itr.next();
				BusinessService bs = (BusinessService) services.get(bt.getServiceKey());
				if (bs == null) {
					throw new Exception("E_invalidKeyPassed: serviceKey " + bt.getServiceKey());
				}
				saveBinding(bs, bt);
				saved.add(bt);
			}
			BindingDetail detail = new BindingDetail();
			detail.setOperator(OPERATOR);
			detail.setBindingTemplateVector(saved);
			detail.saveToXML(body);
		} else if (call.equals("save_tModel")) {
			Vector saved = new Vector();
			Iterator itr = new SaveTModel(request).getTModelVector().iterator();
			while (itr.hasNext()) {
				TModel tm = (TModel) itr.next();
				if (tm.getTModelKey() == null || tm.getTModelKey().length() == 0) {
					tm.setTModelKey("uuid:" + newKey());
				}
				tm.setOperator(OPERATOR);
				tModels.put(tm.getTModelKey(), tm);
				saved.add(tm);
			}
			TModelDetail detail = new TModelDetail();
			detail.setOperator(OPERATOR);
			detail.setTModelVector(saved);
			detail.saveToXML(body);
		} else if (call.equals("find_business")) {
			FindBusiness req = new FindBusiness(request);
			Vector infos = new Vector();
			Iterator itr = businesses.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry e = (Map.Entry) itr.next();
				if (nameMatches(req.getNameVector(), (String) e.getValue(), req.getFindQualifiers())) {
					BusinessInfo info = new BusinessInfo();
					info.setBusinessKey((String) e.getKey());
					info.setName((String) e.getValue());
					info.setServiceInfos(serviceInfos((String) e.getKey(), null, null, null));
					infos.add(info);
				}
			}
			BusinessInfos businessInfos = new BusinessInfos();
			businessInfos.setBusinessInfoVector(infos);
			BusinessList list = new BusinessList();
			list.setOperator(OPERATOR);
			list.setBusinessInfos(businessInfos);
			list.saveToXML(body);
		} else if (call.equals("find_service")) {
			FindService req = new FindService(request);
			ServiceList list = new ServiceList();
			list.setOperator(OPERATOR);
			// The request's maxRows is not applied, so every matching service is listed and the
			// list is never marked truncated, unlike in a UDDI v2 registry.
			list.setServiceInfos(serviceInfos(req.getBusinessKey(), req.getNameVector(), req.getCategoryBag(), req.getFindQualifiers()));
			list.saveToXML(body);
		} else if (call.equals("get_serviceDetail")) {
			Vector found = new Vector();
			Iterator itr = new GetServiceDetail(request).getServiceKeyStrings().iterator();
			while (itr.hasNext()) {
				Object bs = services.get(itr.next());
				if (bs == null) {
					throw new Exception("E_invalidKeyPassed: serviceKey");
				}
				found.add(bs);
			}
			ServiceDetail detail = new ServiceDetail();
			detail.setOperator(OPERATOR);
			detail.setBusinessServiceVector(found);
			detail.saveToXML(body);
		} else if (call.equals("find_binding")) {
			FindBinding req = new FindBinding(request);
			BusinessService bs = (BusinessService) services.get(req.getServiceKey());
			Vector found = new Vector();
			// The request's tModelBag filters nothing: every template of the service comes back,
			// where a UDDI v2 registry returns only the templates that reference all the given
			// tModels.
			if (bs != null && bs.getBindingTemplates() != null) {
				found.addAll(bs.getBindingTemplates().getBindingTemplateVector());
			}
			BindingDetail detail = new BindingDetail();
			detail.setOperator(OPERATOR);
			detail.setBindingTemplateVector(found);
			detail.saveToXML(body);
		} else if (call.equals("find_tModel")) {
			FindTModel req = new FindTModel(request);
			Vector nameVector = new Vector();
			if (req.getName() != null) {
				nameVector.add(req.getName());
			}
			Vector infos = new Vector();
			Iterator itr = tModels.values().iterator();
			while (itr.hasNext()) {
				TModel tm = (TModel) itr.next();
				if (nameMatches(nameVector, tm.getNameString(), req.getFindQualifiers())
						&& categoriesMatch(req.getCategoryBag(), tm.getCategoryBag())) {
					infos.add(new TModelInfo(tm.getTModelKey(), tm.getNameString()));
				}
			}
			TModelInfos tModelInfos = new TModelInfos();
			tModelInfos.setTModelInfoVector(infos);
			TModelList list = new TModelList();
			list.setOperator(OPERATOR);
			list.setTModelInfos(tModelInfos);
			list.saveToXML(body);
		} else if (call.equals("delete_service")) {
			removeAll(services, new DeleteService(request).getServiceKeyStrings(), "serviceKey");
			success(body);
		} else if (call.equals("delete_tModel")) {
			// The tModel is removed outright, while in UDDI v2 delete_tModel only hides it from
			// find_tModel and get_tModelDetail still returns it. Neither delete here checks which
			// publisher owns the entity.
			removeAll(tModels, new DeleteTModel(request).getTModelKeyStrings(), "tModelKey");
			success(body);
		} else if (call.equals("delete_binding")) {
			Iterator keys = new DeleteBinding(request).getBindingKeyStrings().iterator();
			while (keys.hasNext()) {
				if (!removeBinding((String) keys.next())) {
					throw new Exception("E_invalidKeyPassed: bindingKey");
				}
			}
			success(body);
		} else {
			// Calls not handled above end in an E_unsupported fault. That includes
			// get_tModelDetail, get_businessDetail and get_bindingDetail, which a UDDI v2 registry
			// answers.
			throw new Exception("E_unsupported: " + call);
		}
	}

	private BusinessService saveService(BusinessService bs) throws Exception {
		if (!businesses.containsKey(bs.getBusinessKey())) {
			throw new Exception("E_invalidKeyPassed: businessKey " + bs.getBusinessKey());
		}
		// A service key that is given but unknown here becomes the key of a new service;
		// save_tModel above does the same with an unknown tModel key. A UDDI v2 registry rejects
		// both with E_invalidKeyPassed.
		if (bs.getServiceKey() == null || bs.getServiceKey().length() == 0) {
			bs.setServiceKey(newKey());
		}
		BindingTemplates bts = bs.getBindingTemplates();
		if (bts == null) {
			bts = new BindingTemplates();
			bs.setBindingTemplates(bts);
		}
		List templates = new ArrayList(bts.getBindingTemplateVector());
		bts.setBindingTemplateVector(new Vector());
		for (int i = 0; i < templates.size(); i++) {
			saveBinding(bs, (BindingTemplate) templates.get(i));
		}
		services.put(bs.getServiceKey(), bs);
		return bs;
	}

	/** Adds the template to its service, replacing one with the same key. */
	private void saveBinding(BusinessService bs, BindingTemplate bt) {
		if (bt.getBindingKey() == null || bt.getBindingKey().length() == 0) {
			bt.setBindingKey(newKey());
		}
		bt.setServiceKey(bs.getServiceKey());
		Vector templates = bs.getBindingTemplates().getBindingTemplateVector();
		for (int i = 0; i < templates.size(); i++) {
			if (((BindingTemplate) templates.get(i)).getBindingKey().equals(bt.getBindingKey())) {
				templates.remove(i);
				break;
			}
		}
		templates.add(bt);
	}

	private boolean removeBinding(String bindingKey) {
		Iterator itr = services.values().iterator();
		while (itr.hasNext()) {
			Vector templates = ((BusinessService) itr.next()).getBindingTemplates().getBindingTemplateVector();
			for (int i = 0; i < templates.size(); i++) {
				if (((BindingTemplate) templates.get(i)).getBindingKey().equals(bindingKey)) {
					templates.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	private void removeAll(Map map, Vector keys, String what) throws Exception {
		for (int i = 0; i < keys.size(); i++) {
			if (map.remove(keys.get(i)) == null) {
				throw new Exception("E_invalidKeyPassed: " + what + " " + keys.get(i));
			}
		}
	}

	private ServiceInfos serviceInfos(String businessKey, Vector names, CategoryBag categories, FindQualifiers qualifiers) {
		Vector infos = new Vector();
		Iterator itr = services.values().iterator();
		while (itr.hasNext()) {
			BusinessService bs = (BusinessService) itr.next();
			if ((businessKey == null || businessKey.length() == 0 || businessKey.equals(bs.getBusinessKey()))
					&& nameMatches(names, bs.getDefaultNameString(), qualifiers)
					&& categoriesMatch(categories, bs.getCategoryBag())) {
				ServiceInfo info = new ServiceInfo();
				info.setServiceKey(bs.getServiceKey());
				info.setBusinessKey(bs.getBusinessKey());
				info.setName(bs.getDefaultNameString());
				infos.add(info);
			}
		}
		ServiceInfos serviceInfos = new ServiceInfos();
		serviceInfos.setServiceInfoVector(infos);
		return serviceInfos;
	}

	/** No names match everything; otherwise any one name must match. */
	static boolean nameMatches(Vector names, String value, FindQualifiers qualifiers) {
		if (names == null || names.isEmpty()) {
			return true;
		}
		boolean exact = has(qualifiers, FindQualifier.exactNameMatch);
		boolean caseSensitive = has(qualifiers, FindQualifier.caseSensitiveMatch);
		for (int i = 0; i < names.size(); i++) {
			String pattern = ((Name) names.get(i)).getText();
			StringBuffer regex = new StringBuffer();
			String[] pieces = pattern.split("%", -1);
			for (int p = 0; p < pieces.length; p++) {
				if (p > 0) {
					regex.append(".*");
				}
				regex.append(Pattern.quote(pieces[p]));
			}
			if (!exact && pattern.indexOf('%') == -1) {
				regex.append(".*");
			}
			Pattern re = Pattern.compile(regex.toString(), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			if (value != null && re.matcher(value).matches()) {
				return true;
			}
		}
		return false;
	}

	/** Every keyed reference asked for must be in the entity's category bag. */
	static boolean categoriesMatch(CategoryBag wanted, CategoryBag has) {
		if (wanted == null || wanted.getKeyedReferenceVector() == null) {
			return true;
		}
		Vector wantedRefs = wanted.getKeyedReferenceVector();
		for (int i = 0; i < wantedRefs.size(); i++) {
			KeyedReference w = (KeyedReference) wantedRefs.get(i);
			boolean found = false;
			Vector hasRefs = has == null ? new Vector() : has.getKeyedReferenceVector();
			for (int j = 0; j < hasRefs.size() && !found; j++) {
				KeyedReference h = (KeyedReference) hasRefs.get(j);
				found = String.valueOf(w.getTModelKey()).equalsIgnoreCase(String.valueOf(h.getTModelKey()))
						&& String.valueOf(w.getKeyValue()).equals(String.valueOf(h.getKeyValue()));
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private static boolean has(FindQualifiers qualifiers, String name) {
		if (qualifiers == null || qualifiers.getFindQualifierVector() == null) {
			return false;
		}
		Iterator itr = qualifiers.getFindQualifierVector().iterator();
		while (itr.hasNext()) {
			if (name.equals(((FindQualifier) itr.next()).getText())) {
				return true;
			}
		}
		return false;
	}

	private static void success(Element body) {
		Element report = body.getOwnerDocument().createElementNS(UDDI, "dispositionReport");
		report.setAttribute("generic", "2.0");
		report.setAttribute("operator", OPERATOR);
		Element result = body.getOwnerDocument().createElementNS(UDDI, "result");
		result.setAttribute("errno", "0");
		Element errInfo = body.getOwnerDocument().createElementNS(UDDI, "errInfo");
		errInfo.setAttribute("errCode", "E_success");
		result.appendChild(errInfo);
		report.appendChild(result);
		body.appendChild(report);
	}

	/** A SOAP fault carrying a UDDI dispositionReport, as uddi4j expects for errors. */
	private static void fault(Element body, String message) {
		Document doc = body.getOwnerDocument();
		Element fault = doc.createElementNS(SOAP_ENV, "soapenv:Fault");
		Element code = doc.createElement("faultcode");
		code.appendChild(doc.createTextNode("soapenv:Client"));
		Element text = doc.createElement("faultstring");
		text.appendChild(doc.createTextNode("Client Error"));
		Element detail = doc.createElement("detail");
		Element report = doc.createElementNS(UDDI, "dispositionReport");
		report.setAttribute("generic", "2.0");
		report.setAttribute("operator", OPERATOR);
		Element result = doc.createElementNS(UDDI, "result");
		// Every error other than E_invalidKeyPassed gets errno 10500, the number of E_fatalError,
		// even though UDDI v2 gives E_unsupported and E_unknownUser numbers of their own.
		result.setAttribute("errno", message.startsWith("E_invalidKeyPassed") ? "10210" : "10500");
		Element errInfo = doc.createElementNS(UDDI, "errInfo");
		errInfo.setAttribute("errCode", message.startsWith("E_") ? message.substring(0, message.indexOf(':') == -1 ? message.length() : message.indexOf(':')) : "E_fatalError");
		errInfo.appendChild(doc.createTextNode(message));
		result.appendChild(errInfo);
		report.appendChild(result);
		detail.appendChild(report);
		fault.appendChild(code);
		fault.appendChild(text);
		fault.appendChild(detail);
		body.appendChild(fault);
	}

	private static Element firstChild(Element parent, String localName) throws Exception {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new Exception("no " + (localName == null ? "request" : localName) + " element");
	}
}
