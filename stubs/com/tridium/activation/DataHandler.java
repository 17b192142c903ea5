// Stand-in for the host runtime's second activation framework: holds content and its MIME type.
// At run time the javax.activation handlers are the ones used.
package com.tridium.activation;

import java.io.IOException;
import java.io.OutputStream;

public class DataHandler
{
  /**
   * In this stub the MIME type is dropped and writeTo always throws, unlike an activation
   * DataHandler, which keeps the type and writes the content.
   */
  public DataHandler(Object content, String mimeType)
  {
    this.content = content;
  }

  public Object getContent() { return content; }

  public void writeTo(OutputStream out)
    throws IOException
  {
    throw new IOException("No writer for " + content.getClass().getName());
  }

  private final Object content;
}
