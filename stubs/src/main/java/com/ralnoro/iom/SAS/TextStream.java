/*
 * Stand-in for the vendor platform: a text stream of a stand-in IOM fileref, the real text of the file in the
 * session encoding (this machine's default charset). Each Write writes one line; a read gives up to the characters
 * asked for, and "" at the end of the file.
 */
package com.ralnoro.iom.SAS;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;

public class TextStream implements ITextStream {
    private final Reader in;
    private final Writer out;

    public TextStream(InputStream in, OutputStream out) {
        this.in = in == null ? null : new InputStreamReader(in);
        this.out = out == null ? null : new OutputStreamWriter(out);
    }

    public void Close() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String Read(int numChars) {
        if (in == null) {
            throw new IllegalStateException("The stream is open for writing.");
        }
        try {
            char[] chars = new char[numChars];
            int count = 0;
            int n;
            while (count < numChars && (n = in.read(chars, count, numChars - count)) >= 0) {
                count += n;
            }
            return new String(chars, 0, count);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void Write(String line) {
        if (out == null) {
            throw new IllegalStateException("The stream is open for reading.");
        }
        try {
            out.write(line);
            out.write(System.lineSeparator());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
