/*
 * Wraps a Writer with an indentation depth and a stored error. Because every write goes through
 * writeLine, which catches IOException, elements can be written without try blocks. The single
 * call to finish at the end decides whether the output counts as complete.
 */
package org.lanlenex.model;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * Writes KML one line at a time, each line at the current indentation. openTag writes its tag and
 * then moves the indentation by its step; closeTag moves it first and then writes, so a pair with
 * steps 1 and -1 indents what lies between. The first write error is kept and reported by finish.
 */
public class KmlWriter {

  private static final String INDENT = "  ";

  private final Writer out;
  /**
   * Only read through shouldGenerateIds; the writer itself never makes ids.
   */
  private final boolean generateIds;
  /**
   * Counted in INDENT units and starts at zero.
   */
  private int depth;
  /**
   * Holds the first IOException; later writes are skipped, so it is never replaced.
   */
  private IOException error;

  public KmlWriter(Writer out) {
    this(out, false);
  }

  /**
   * With generateIds, every element that writes id attributes and has no id gets a new one.
   */
  public KmlWriter(Writer out, boolean generateIds) {
    this.out = out;
    this.generateIds = generateIds;
  }

  public void openTag(String tag, int step) {
    writeLine(tag);
    indent(step);
  }

  public void writeLine(String line) {
    // After a failure nothing more is written; finish reports it.
    if (error != null) {
      return;
    }
    try {
      // At depth 2, for example, "<name>x</name>" goes out as four spaces, the text, then a
      // newline.
      for (int i = 0; i < depth; i++) {
        out.write(INDENT);
      }
      out.write(line);
      out.write('\n');
    } catch (IOException e) {
      error = e;
    }
  }

  public void closeTag(int step, String tag) {
    indent(step);
    writeLine(tag);
  }

  /**
   * Ends a piece of output: flushes the underlying writer when flush is true, then throws the
   * first write error, if any, so a caller never takes a broken file for a finished one.
   */
  public void finish(boolean flush) {
    // No flush is tried after an earlier failure, so the stored error stays the first one.
    if (flush && error == null) {
      try {
        out.flush();
      } catch (IOException e) {
        error = e;
      }
    }
    // The error is not cleared, so calling finish again throws again.
    if (error != null) {
      throw new UncheckedIOException(error);
    }
  }

  public boolean shouldGenerateIds() {
    return generateIds;
  }

  /**
   * For example, a step of -1 at depth 0 leaves 0, and a following openTag with step 1 moves to 1;
   * a stray close cannot push later lines left of the margin.
   */
  private void indent(int step) {
    // The indentation never goes below the left margin.
    depth = Math.max(0, depth + step);
  }

}
