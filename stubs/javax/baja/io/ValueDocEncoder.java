// Stand-in for the host runtime: writes a value tree as XML. Each element <p> carries the slot
// name (n), the class name (t) and, for a simple value, its string form (v); a complex holds its
// slots, dynamic children included, as nested elements.
package javax.baja.io;

import java.io.File;

import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ValueDocEncoder
{
  public ValueDocEncoder(File file) { this.file = file; }

  public void encodeDocument(BValue value)
    throws Exception
  {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    doc.appendChild(element(doc, null, value));
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(doc), new StreamResult(file));
  }

  private static Element element(Document doc, String name, BValue value)
    throws Exception
  {
    Element e = doc.createElement("p");
    if (name != null) e.setAttribute("n", name);
    e.setAttribute("t", value.getClass().getName());
    if (value instanceof BSimple)
      e.setAttribute("v", ((BSimple)value).encodeToString());
    else
      for (Property p : ((BComplex)value).getProperties())
        e.appendChild(element(doc, p.getName(), ((BComplex)value).get(p)));
    return e;
  }

  private final File file;
}
