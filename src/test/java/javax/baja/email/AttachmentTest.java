/*
 * Tests file attachments on sent email. Files named by "file:^" ords under the station home are
 * added to a BEmail and arrive as a multipart message: the body part comes first, then each file
 * with its name and a MIME type. Ords that don't resolve to an existing file inside the home throw
 * UnresolvedException and add no part.
 */
package javax.baja.email;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;

import java.io.File;
import java.nio.file.Files;

import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Sys;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;

public class AttachmentTest
{
  GreenMail mail = TestStation.mailServer("smtp");

  @After
  public void stop() { mail.stop(); }

  @Test
  public void filesGoOutAsAttachmentsAfterTheBody()
    throws Exception
  {
    TestStation.start(TestStation.account(new BOutgoingAccount(), mail.getSmtp().getPort()));
    File home = Sys.getStationHome();
    Files.createDirectories(home.toPath().resolve("logs"));
    Files.write(home.toPath().resolve("logs/notes.txt"), "day notes".getBytes());
    // Binary content, compared byte for byte after sending.
    byte[] png = { (byte)0x89, 'P', 'N', 'G', 0, (byte)0xff };
    Files.write(home.toPath().resolve("chart.png"), png);

    BEmail e = new BEmail("ann@example.com", "report", "see attached");
    e.setFrom(BEmailAddress.make("station@example.com"));
    e.getAttachments().addAttachment(BOrd.make("file:^logs/notes.txt"));
    e.getAttachments().addAttachment(BOrd.make("file:^chart.png"));
    e.send();

    assertTrue(TestStation.await(() -> mail.getReceivedMessages().length == 1));
    MimeMessage m = mail.getReceivedMessages()[0];
    Multipart parts = (Multipart)m.getContent();
    // The body part plus two attachments, in the order they were added.
    assertEquals(3, parts.getCount());
    assertEquals("see attached", parts.getBodyPart(0).getContent());
    // The body part has no file name, which sets it apart from attachments.
    assertNull(parts.getBodyPart(0).getFileName());
    Part text = parts.getBodyPart(1);
    assertEquals("notes.txt", text.getFileName());
    assertTrue(text.getContentType(), text.isMimeType("text/plain"));
    assertEquals("day notes", new String(text.getInputStream().readAllBytes()));
    Part image = parts.getBodyPart(2);
    assertEquals("chart.png", image.getFileName());
    assertTrue(image.getContentType(), image.isMimeType("image/png"));
    assertArrayEquals(png, image.getInputStream().readAllBytes());
  }

  @Test
  public void missingFileOrFileOutsideTheHomeIsUnresolved()
    throws Exception
  {
    TestStation.start(TestStation.account(new BOutgoingAccount(), mail.getSmtp().getPort()));
    // The file really exists, but only in the home's parent directory, reached below through
    // "../".
    File outside = Files.createTempFile(Sys.getStationHome().getParentFile().toPath(), "outside", ".txt").toFile();
    outside.deleteOnExit();
    BEmailPartList list = new BEmail().getAttachments();
    for (String ord : new String[] { "file:^missing.txt", "file:^../" + outside.getName() })
    {
      try
      {
        list.addAttachment(BOrd.make(ord));
        fail(ord);
      }
      catch (UnresolvedException expected)
      {
      }
    }
    // Neither failing call left a part behind.
    assertEquals(0, list.getParts().length);
  }
}
