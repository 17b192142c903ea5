// Stand-in for the host runtime: reads back a value tree that ValueDocEncoder wrote.
package javax.baja.io;

import java.io.File;

import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ValueDocDecoder
{
  public ValueDocDecoder(File file) { this.file = file; }

  public BValue decodeDocument()
    throws Exception
  {
    return value(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement(), null);
  }

  /**
   * A simple value is decoded by its class's DEFAULT, or by the slot's current value.
   */
  private static BValue value(Element e, BValue current)
    throws Exception
  {
    // Reads t as a Java class name, where the host's files give a module:type name, so only what
    // the paired encoder wrote can be decoded here.
    Class<?> c = Class.forName(e.getAttribute("t"));
    if (BSimple.class.isAssignableFrom(c))
    {
      BSimple proto = c.isInstance(current) ? (BSimple)current : (BSimple)c.getField("DEFAULT").get(null);
      return (BValue)proto.decodeFromString(e.getAttribute("v"));
    }
    BComplex complex = (BComplex)c.getDeclaredConstructor().newInstance();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element)) continue;
      Element child = (Element)n;
      String name = child.getAttribute("n");
      Property p = complex.getProperty(name);
      if (p == null)
        complex.add(name, value(child, null));
      else
        complex.set(p, value(child, complex.get(p)), null);
    }
    return complex;
  }

  private final File file;
}
