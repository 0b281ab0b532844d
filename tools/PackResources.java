import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Build step: writes each file of the source folder as NAME.vth in the output folder, in the form
 * ResourceReader reads: a 3-byte little-endian length, then the bytes.
 *
 * NAME.txt  lines "id text": strings 0 to the highest id (missing ones empty), each zero-terminated
 *           with every character c stored as 255 - c.
 * NAME.dat  tokens, '#' comments: N a byte, N:k a k-byte little-endian number (N may be 0x..),
 *           'c' a character's code as a byte, "text" a string as above.
 * others    (PNG, WAV, MIDI) their bytes as they are.
 */
public class PackResources {
	public static void main(String[] args) throws IOException {
		File out = new File(args[1]);
		out.mkdirs();
		for (File file : new File(args[0]).listFiles()) {
			String name = file.getName();
			String base = name.substring(0, name.lastIndexOf('.'));
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (name.endsWith(".txt")) texts(file, data);
			else if (name.endsWith(".dat")) tokens(file, data);
			else data.write(Files.readAllBytes(file.toPath()));
			ByteArrayOutputStream vth = new ByteArrayOutputStream();
			// The length prefix is three bytes, so 300 bytes of data give 2C 01 00.
			number(vth, data.size(), 3);
			data.writeTo(vth);
			Files.write(new File(out, base + ".vth").toPath(), vth.toByteArray());
		}
	}

	private static void texts(File file, ByteArrayOutputStream data) throws IOException {
		String[] strings = new String[0];
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty()) continue;
			int space = line.indexOf(' ');
			// A line holding only an id gives that id an empty string.
			int id = Integer.parseInt(space < 0 ? line : line.substring(0, space));
			// Ids need not be contiguous; gaps stay null and are written as empty strings.
			if (id >= strings.length) strings = java.util.Arrays.copyOf(strings, id + 1);
			if (strings[id] != null) throw new IOException(file + ": text " + id + " twice");
			strings[id] = space < 0 ? "" : line.substring(space + 1);
		}
		for (String s : strings) string(data, s == null ? "" : s, file);
	}

	private static void tokens(File file, ByteArrayOutputStream data) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			int i = 0;
			while (i < line.length()) {
				char c = line.charAt(i);
				if (c == '#') break;
				if (Character.isWhitespace(c)) {
					i++;
				} else if (c == '"') {
					// With no escapes, a quoted string ends at the next double quote and cannot
					// contain one.
					int end = line.indexOf('"', i + 1);
					string(data, line.substring(i + 1, end), file);
					i = end + 1;
				} else if (c == '\'') {
					data.write(line.charAt(i + 1));
					// Skips the opening quote, the character and the closing quote.
					i += 3;
				} else {
					int end = i;
					while (end < line.length() && !Character.isWhitespace(line.charAt(end))) end++;
					String[] token = line.substring(i, end).split(":");
					// Without a ":k" suffix, one byte is written.
					number(data, Long.decode(token[0]), token.length > 1 ? Integer.parseInt(token[1]) : 1);
					i = end;
				}
			}
		}
	}

	private static void string(ByteArrayOutputStream data, String s, File file) throws IOException {
		for (char c : s.toCharArray()) {
			// Zero would end the string early, and codes above 255 do not fit in one byte.
			if (c == 0 || c > 255) throw new IOException(file + ": character " + (int) c + " in " + s);
			// For example 'A' (65) is stored as 190.
			data.write(255 - c);
		}
		data.write(0);
	}

	private static void number(ByteArrayOutputStream data, long value, int bytes) {
		// Lowest byte first, and write keeps only the low 8 bits of each shift, so 0x1234:2 gives
		// 34 12.
		for (int i = 0; i < bytes; i++) data.write((int) (value >> (i << 3)));
	}
}
