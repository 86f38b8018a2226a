/*
 * Builds one index per WSDL definition, keyed "{namespace}kind:name", from the top-level named
 * declarations of every schema reached through the definition's types, its imported definitions
 * and the schemas' includes, redefines and imports; a shared seen set stops the walk from visiting
 * any definition or schema twice. A Writer made by newWriter renders sample XML from that index.
 * globalElement and localElement lead into writeElement and writeContent, which recurse through
 * writeComplexType, writeParticle and writeAttribute. Namespace prefixes are registered as tags
 * are written, so namespaceDeclarations is complete only after all content has been written.
 */
package com.belnonex.wsui.impl.wsdl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Types;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.schema.SchemaReference;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Index of the XML schema declarations in a WSDL's types (with imported WSDLs and schemas), and
 * the writer of sample XML for them: every value is "?", optional elements and attributes are
 * written only on request, a choice takes its first option and a type that contains itself is
 * written empty at the inner level.
 */
class SampleXmlBuilder {

	/**
	 * A schema's children are indexed only when their namespace is exactly this URI, and a named
	 * type in this namespace is written as a plain "?" leaf.
	 */
	static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** "{namespace}kind:name" -> declaration, kind is element, complexType, simpleType, group or attributeGroup */
	private Map declarations = new HashMap();

	/**
	 * One seen set holds both Definitions and Schemas for the whole walk, so WSDLs or schemas that
	 * import each other end the recursion instead of looping.
	 */
	SampleXmlBuilder(Definition definition) {
		addDefinition(definition, new HashSet());
	}

	private void addDefinition(Definition definition, Set seen) {
		if (!seen.add(definition)) {
			return;
		}
		Types types = definition.getTypes();
		if (types != null) {
			// A parsed Schema has its references followed through addSchema; an
			// UnknownExtensibilityElement is only a raw DOM element, so only its own declarations
			// are indexed.
			Iterator ext = types.getExtensibilityElements().iterator();
			while (ext.hasNext()) {
				Object elem = ext.next();
				if (elem instanceof Schema) {
					addSchema((Schema) elem, seen);
				} else if (elem instanceof UnknownExtensibilityElement) {
					addSchemaElement(((UnknownExtensibilityElement) elem).getElement());
				}
			}
		}
		// getImports maps a namespace to a list of Import objects; an Import whose definition was
		// not loaded returns null and is skipped.
		Iterator imports = definition.getImports().values().iterator();
		while (imports.hasNext()) {
			Iterator list = ((List) imports.next()).iterator();
			while (list.hasNext()) {
				Definition imported = ((Import) list.next()).getDefinition();
				if (imported != null) {
					addDefinition(imported, seen);
				}
			}
		}
	}

	private void addSchema(Schema schema, Set seen) {
		// A null schema is a reference whose target was not resolved.
		if (schema == null || !seen.add(schema)) {
			return;
		}
		addSchemaElement(schema.getElement());
		// Copied into a local list, so that adding the redefines and imports does not touch the
		// list the Schema returned.
		List references = new ArrayList(schema.getIncludes());
		references.addAll(schema.getRedefines());
		Iterator imports = schema.getImports().values().iterator();
		while (imports.hasNext()) {
			references.addAll((List) imports.next());
		}
		for (int i = 0; i < references.size(); i++) {
			addSchema(((SchemaReference) references.get(i)).getReferencedSchema(), seen);
		}
	}

	private void addSchemaElement(Element schema) {
		// A schema without targetNamespace yields "" from getAttribute, so its declarations are
		// keyed under "{}".
		String tns = schema.getAttribute("targetNamespace");
		for (Node n = schema.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && XSD.equals(n.getNamespaceURI())) {
				Element decl = (Element) n;
				// Only direct, named children are indexed. For example, a complexType named Order
				// in schema "urn:a" is stored as "{urn:a}complexType:Order"; a later declaration
				// with the same key replaces the earlier one.
				if (decl.getAttribute("name").length() > 0) {
					declarations.put(key(tns, decl.getLocalName(), decl.getAttribute("name")), decl);
				}
			}
		}
	}

	private static String key(String namespace, String kind, String name) {
		// A null namespace becomes "", so it matches both a QName with no namespace and a schema
		// without targetNamespace.
		return "{" + (namespace == null ? "" : namespace) + "}" + kind + ":" + name;
	}

	/**
	 * Each Writer keeps its own prefixes and recursion stack, so a fresh one is needed for every
	 * message.
	 */
	Writer newWriter(boolean withOptional) {
		return new Writer(withOptional);
	}

	/** Writes the sample XML of one message; collects the namespace prefixes it uses. */
	class Writer {

		private boolean withOptional;
		/**
		 * Maps namespace to prefix; insertion order is kept, so the xmlns declarations come out in
		 * the order the namespaces were first used.
		 */
		private Map prefixes = new LinkedHashMap();
		/**
		 * Stack of the complex types currently open on the way down; an entry is removed when
		 * writing of its type finishes.
		 */
		private List typesInProgress = new ArrayList();

		Writer(boolean withOptional) {
			this.withOptional = withOptional;
		}

		/** The prefix of a namespace, a new one (suggestion, suggestion1...) when first seen. */
		String prefix(String namespace, String suggestion) {
			String prefix = (String) prefixes.get(namespace);
			if (prefix == null) {
				prefix = suggestion;
				// The counter is always appended to the original suggestion. With "ns" and "ns1"
				// already taken, the next namespace gets "ns2".
				for (int i = 1; prefixes.containsValue(prefix); i++) {
					prefix = suggestion + i;
				}
				prefixes.put(namespace, prefix);
			}
			return prefix;
		}

		String namespaceDeclarations() {
			StringBuffer sb = new StringBuffer();
			Iterator itr = prefixes.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry e = (Map.Entry) itr.next();
				// Each entry adds text such as ` xmlns:ns="urn:a"`, and only prefixes registered
				// before this call appear.
				sb.append(" xmlns:").append(e.getValue()).append("=\"").append(e.getKey()).append('"');
			}
			return sb.toString();
		}

		String indent(int level) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < level; i++) {
				// Three spaces per level.
				sb.append("   ");
			}
			return sb.toString();
		}

		/** A global element declaration, such as a document style part's element. */
		String globalElement(QName name, int level) {
			StringBuffer sb = new StringBuffer();
			Element decl = (Element) declarations.get(key(name.getNamespaceURI(), "element", name.getLocalPart()));
			// An element that is not in the index is still written, qualified and with a "?"
			// value.
			if (decl == null) {
				sb.append(indent(level)).append('<').append(qualified(name)).append(">?</")
						.append(qualified(name)).append(">\n");
			} else {
				writeElement(decl, decl, level, sb);
			}
			return sb.toString();
		}

		/** An unqualified element of the given type, such as an rpc style part. */
		String localElement(String name, QName type, int level) {
			StringBuffer sb = new StringBuffer();
			writeContent(name, type, null, level, sb);
			return sb.toString();
		}

		private String qualified(QName name) {
			// A name with no namespace stays unprefixed; any other name takes an "ns"-style
			// prefix.
			if (name.getNamespaceURI() == null || name.getNamespaceURI().length() == 0) {
				return name.getLocalPart();
			}
			return prefix(name.getNamespaceURI(), "ns") + ":" + name.getLocalPart();
		}

		/** decl is the declaration (after ref), use the element carrying minOccurs. */
		private void writeElement(Element use, Element decl, int level, StringBuffer sb) {
			// For a ref, the global declaration supplies the name and type, while the same use
			// element is passed down, so minOccurs is still read from the referencing element. A
			// ref that is not in the index writes nothing.
			if (decl.getAttribute("ref").length() > 0) {
				QName ref = resolve(decl, decl.getAttribute("ref"));
				Element global = (Element) declarations.get(key(ref.getNamespaceURI(), "element", ref.getLocalPart()));
				if (global == null) {
					return;
				}
				writeElement(use, global, level, sb);
				return;
			}
			// Only the literal "0" counts as optional. maxOccurs is not read, so one occurrence is
			// written.
			if ("0".equals(use.getAttribute("minOccurs"))) {
				if (!withOptional) {
					return;
				}
				sb.append(indent(level)).append("<!--Optional:-->\n");
			}
			Element schema = schemaOf(decl);
			boolean global = decl.getParentNode() == schema;
			String form = decl.getAttribute("form");
			if (form.length() == 0) {
				form = schema.getAttribute("elementFormDefault");
			}
			String tns = schema.getAttribute("targetNamespace");
			String tag = decl.getAttribute("name");
			// Global elements are always prefixed, and local ones only when their form or the
			// schema's elementFormDefault is "qualified"; with no targetNamespace the tag stays
			// bare.
			if ((global || "qualified".equals(form)) && tns.length() > 0) {
				tag = prefix(tns, "ns") + ":" + tag;
			}
			// With no type attribute, writeContent looks for an inline complexType under decl.
			QName type = decl.getAttribute("type").length() > 0 ? resolve(decl, decl.getAttribute("type")) : null;
			writeContent(tag, type, decl, level, sb);
		}

		/**
		 * Writes &lt;tag&gt; with the content of the named type, or of the inline type below
		 * decl.
		 */
		private void writeContent(String tag, QName type, Element decl, int level, StringBuffer sb) {
			Element complexType = null;
			String typeKey = null;
			// A built-in XSD type, or a named type with no complexType entry such as a simpleType,
			// falls through to a "?" leaf.
			if (type != null && !XSD.equals(type.getNamespaceURI())) {
				typeKey = key(type.getNamespaceURI(), "complexType", type.getLocalPart());
				complexType = (Element) declarations.get(typeKey);
			} else if (type == null && decl != null) {
				complexType = child(decl, "complexType");
			}
			if (complexType == null) {
				sb.append(indent(level)).append('<').append(tag).append(">?</").append(tag).append(">\n");
				return;
			}
			// A type already on the stack is written as an empty tag. For example, in a Node type
			// with a child of type Node, the outer Node is expanded and the inner child becomes
			// <child/>.
			if (typesInProgress.contains(complexType)) {
				sb.append(indent(level)).append('<').append(tag).append("/>\n");
				return;
			}
			typesInProgress.add(complexType);
			// Attributes can turn up anywhere in the type, including base types and attribute
			// groups, so they are collected apart and put in the start tag only after the whole
			// walk.
			StringBuffer attributes = new StringBuffer();
			StringBuffer children = new StringBuffer();
			boolean simple = writeComplexType(complexType, level + 1, attributes, children);
			typesInProgress.remove(typesInProgress.size() - 1);
			sb.append(indent(level)).append('<').append(tag).append(attributes);
			// With simple content, any collected children are dropped and the text is "?"; with no
			// children the element closes itself.
			if (simple) {
				sb.append(">?</").append(tag).append(">\n");
			} else if (children.length() == 0) {
				sb.append("/>\n");
			} else {
				sb.append(">\n").append(children).append(indent(level)).append("</").append(tag).append(">\n");
			}
		}

		/** Returns true when the type has simple content (a text value). */
		private boolean writeComplexType(Element type, int level, StringBuffer attributes, StringBuffer children) {
			boolean simple = false;
			// Called on complexType, extension, restriction and attributeGroup elements alike,
			// since they share the same kinds of children. Any kind not named here goes to
			// writeParticle, which ignores kinds it does not know, such as annotation.
			for (Node n = type.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element)) {
					continue;
				}
				Element e = (Element) n;
				String kind = e.getLocalName();
				if (kind.equals("simpleContent")) {
					simple = true;
					Element derivation = child(e, "extension");
					if (derivation == null) {
						derivation = child(e, "restriction");
					}
					if (derivation != null) {
						// Only the derivation's own attributes and particles are written here; a
						// simpleContent base type is not looked up.
						writeComplexType(derivation, level, attributes, children);
					}
				} else if (kind.equals("complexContent")) {
					Element extension = child(e, "extension");
					Element restriction = child(e, "restriction");
					if (extension != null) {
						QName base = resolve(extension, extension.getAttribute("base"));
						Element baseType = (Element) declarations.get(key(base.getNamespaceURI(), "complexType", base.getLocalPart()));
						// Base content is written before the extension's own content. The simple
						// flag comes from the base, so an extension of a simple-content type stays
						// simple.
						if (baseType != null) {
							simple = writeComplexType(baseType, level, attributes, children);
						}
						writeComplexType(extension, level, attributes, children);
					} else if (restriction != null) {
						writeComplexType(restriction, level, attributes, children);
					}
				} else if (kind.equals("attribute")) {
					writeAttribute(e, attributes);
				} else if (kind.equals("attributeGroup")) {
					Element group = referenced(e, "attributeGroup");
					if (group != null) {
						writeComplexType(group, level, attributes, children);
					}
				} else {
					writeParticle(e, level, children);
				}
			}
			return simple;
		}

		/** sequence, all, choice, group or element */
		private void writeParticle(Element particle, int level, StringBuffer sb) {
			String kind = particle.getLocalName();
			if (kind.equals("element")) {
				writeElement(particle, particle, level, sb);
			} else if (kind.equals("group")) {
				// A group ref is replaced by the indexed group, and the group's own children,
				// usually a single sequence or choice, are written in its place. A ref that is not
				// in the index writes nothing.
				Element group = referenced(particle, "group");
				if (group != null) {
					for (Node n = group.getFirstChild(); n != null; n = n.getNextSibling()) {
						if (n instanceof Element) {
							writeParticle((Element) n, level, sb);
						}
					}
				}
			} else if (kind.equals("sequence") || kind.equals("all") || kind.equals("choice")) {
				// Only the first element child of a choice is written; "all" is handled like a
				// sequence.
				if (kind.equals("choice")) {
					sb.append(indent(level)).append("<!--You have a CHOICE of the next items at this level-->\n");
				}
				for (Node n = particle.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						writeParticle((Element) n, level, sb);
						if (kind.equals("choice")) {
							break;
						}
					}
				}
			}
		}

		private void writeAttribute(Element attribute, StringBuffer attributes) {
			// A referenced attribute is always written, whatever its use, and is prefixed with the
			// namespace of the attribute it refers to.
			if (attribute.getAttribute("ref").length() > 0) {
				attributes.append(' ').append(qualified(resolve(attribute, attribute.getAttribute("ref")))).append("=\"?\"");
				return;
			}
			if (attribute.getAttribute("name").length() == 0 || "prohibited".equals(attribute.getAttribute("use"))) {
				return;
			}
			// A missing use counts as optional, so the attribute is written only with
			// withOptional. Named attributes are written unprefixed.
			if (!"required".equals(attribute.getAttribute("use")) && !withOptional) {
				return;
			}
			attributes.append(' ').append(attribute.getAttribute("name")).append("=\"?\"");
		}

		private Element referenced(Element e, String kind) {
			// Without a ref the element itself is the definition; with an unindexed ref this
			// returns null.
			if (e.getAttribute("ref").length() == 0) {
				return e;
			}
			QName ref = resolve(e, e.getAttribute("ref"));
			return (Element) declarations.get(key(ref.getNamespaceURI(), kind, ref.getLocalPart()));
		}
	}

	/** A QName value of a schema attribute, resolved against the namespaces in scope. */
	static QName resolve(Element context, String value) {
		int colon = value.indexOf(':');
		String prefix = colon == -1 ? null : value.substring(0, colon);
		// lookupNamespaceURI(null) gives the default namespace in scope. For example, "tns:Order"
		// with xmlns:tns="urn:a" resolves to {urn:a}Order. An unprefixed value with no default
		// namespace falls back to the schema's targetNamespace, and an unknown prefix gives "".
		String namespace = context.lookupNamespaceURI(prefix);
		if (namespace == null && prefix == null) {
			namespace = schemaOf(context).getAttribute("targetNamespace");
		}
		// When there is no colon, colon is -1, so substring(0) keeps the whole value.
		return new QName(namespace == null ? "" : namespace, value.substring(colon + 1));
	}

	static Element schemaOf(Element decl) {
		Node n = decl;
		// Climbs from decl to the nearest ancestor whose local name is "schema", without checking
		// its namespace, and returns null when there is none.
		while (n != null && !(n instanceof Element && "schema".equals(n.getLocalName()))) {
			n = n.getParentNode();
		}
		return (Element) n;
	}

	static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Returns the first direct child with that local name in any namespace, or null when
			// there is none.
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}
}
