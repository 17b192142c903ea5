// Stand-in for the host runtime: a module's texts, read from lexicon/<module>.properties. A class
// belongs to the module named by the third part of its package (javax.baja.email.x: email).
package javax.baja.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.baja.sys.BajaRuntimeException;

public class Lexicon
{
  public static Lexicon make(String module) { return new Lexicon(module); }

  public static Lexicon make(Class<?> c) { return new Lexicon(c.getName().split("\\.")[2]); }

  /**
   * The text for the key, or the key itself when the lexicon has none.
   */
  public String getText(String key) { return props.getProperty(key, key); }

  protected Lexicon(String module)
  {
    try (InputStream in = Lexicon.class.getResourceAsStream("/lexicon/" + module + ".properties"))
    {
      if (in != null) props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    catch (java.io.IOException e)
    {
      throw new BajaRuntimeException(e.toString(), e);
    }
  }

  private final Properties props = new Properties();
}
