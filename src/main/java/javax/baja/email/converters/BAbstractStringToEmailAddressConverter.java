package javax.baja.email.converters;

import javax.baja.email.BEmailAddress;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BConverter;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * BAbstractStringToEmailAddressConverter defines the general contract that
 * string converters must follow.
 */
public abstract class BAbstractStringToEmailAddressConverter
    extends BConverter {

  // Optional personal name (bare word or quoted, groups 1/3) followed by the
  // address (bare, group 5, or in angle brackets, group 6).
  private final static Pattern EMAIL_PATTERN;

  /**
   * Get the Email Address object from the input string.
   * If the string is not parsable as an email address, then null is returned.
   */
  protected BEmailAddress getEmailAddress(String str) {
    // A matcher holds the state of its last match, so each call makes its own and shares only the
    // compiled pattern.
    PatternMatcher matcher = new Perl5Matcher();
    PatternMatcherInput input = new PatternMatcherInput(str);

    // matches() must consume the whole input, so any trailing text makes this return null.
    if (!matcher.matches(input, EMAIL_PATTERN))
      return null;

    MatchResult result = matcher.getMatch();

    String address = null;
    // The angle-bracket form (group 6) takes precedence over the bare address (group 5).
    if (result.group(6) != null)
      address = result.group(6);
    else
      address = result.group(5);

    String personal = null;
    if (result.group(3) != null)
      personal = result.group(3);
    else
      personal = result.group(1);

    // Missing groups become empty strings. An exception from make() is reported as null, the same
    // way as unmatched input.
    try {
      if (address == null)
        address = "";
      if (personal == null)
        personal = "";

      return BEmailAddress.make(address, personal);
    }
    catch (Exception e) { return null; }
  }

////////////////////////////////////////////////////////////////
//  Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractStringToEmailAddressConverter.class);

  static
  {
    Pattern tempPattern = null;
    try
    {
      Perl5Compiler compiler = new Perl5Compiler();
      tempPattern = compiler.compile("([^\\s<>@,\"]+(?=(\\s+)|<)|\"([^\"]*)\")?(\\s*)([^\\s<>,]+|<([^<>,]*)>)");
    }
    catch (MalformedPatternException mpe)
    {
      mpe.printStackTrace();
    }

    // The final field is assigned once here, through a temporary, because Java forbids assigning
    // it inside both the try and the catch.
    EMAIL_PATTERN = tempPattern;
  }
}
