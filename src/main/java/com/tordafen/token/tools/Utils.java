package com.tordafen.token.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class Utils
{

    private Utils()
    {
    }

    /**
     * Copy given range.
     *
     * @param original original array
     * @param from from
     * @param to to
     * @return returns a new array
     */
    public static byte[] copyOfRange(byte[] original, int from, int to)
    {
        int newLength = to - from;
        if (newLength < 0)
        {
            throw new IllegalArgumentException(from + " > " + to);
        }
        byte[] copy = new byte[newLength];
        // When to exceeds the array length, the tail stays zero-filled. For example, length 4 with
        // from 2 and to 6 gives 4 bytes, where the last 2 are zero.
        System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
        return copy;
    }

    /**
     * COMPRESS.
     *
     * @param input input
     * @return returns a byte array
     * @throws IOException IO related exception
     */
    public static byte[] compress(byte[] input) throws IOException
    {
        final Deflater deflater = new Deflater();
        deflater.setInput(input);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length);
        // finish() must come before the loop, or finished() never becomes true and the loop does
        // not end.
        deflater.finish();
        final byte[] buffer = new byte[1024];
        while (!deflater.finished())
        {
            int count = deflater.deflate(buffer);
            baos.write(buffer, 0, count);
        }
        baos.close();
        byte[] output = baos.toByteArray();

        // Releases the deflater's native memory, which is not freed by the garbage collector
        // promptly.
        deflater.end();
        return output;
    }

    /**
     * DECOMPRESS.
     *
     * @param input input
     * @return returns the decompressed input
     * @throws IOException IO related exception
     * @throws DataFormatException data format is not correct
     */
    public static byte[] decompress(byte[] input) throws IOException, DataFormatException
    {
        final Inflater inflater = new Inflater();
        inflater.setInput(input);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(input.length);
        final byte[] buffer = new byte[1024];
        // Reads until the end of the zlib stream. The input length is only an initial capacity
        // hint, and the buffer grows as needed. A truncated stream, or one that needs a preset
        // dictionary, throws.
        while (!inflater.finished())
        {
            int count = inflater.inflate(buffer);
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                throw new DataFormatException("Truncated zlib stream or preset dictionary needed");
            baos.write(buffer, 0, count);
        }
        baos.close();
        final byte[] output = baos.toByteArray();

        inflater.end();
        return output;
    }

    /**
     * Checks if the data is compressed.
     *
     * @param input input
     * @return if compressed true, else false
     */
    public static boolean isCompressed(byte[] input)
    {
        // zlib header expected at offset 4
        final byte first = input[4];
        // Input shorter than 6 bytes throws ArrayIndexOutOfBoundsException. 0x78 followed by 0x01,
        // 0x9C or 0xDA is a standard zlib header.
        final byte second = input[5];
        return first == (byte)0x78 && (second == (byte)0x9C || second == (byte)0x01 || second == (byte)0xDA);
    }

    public static Set<PublicKey> findDuplicates(List<PublicKey> sequence)
    {
        final Set<PublicKey> duplicated = new HashSet<>();
        final Set<PublicKey> uniques = new HashSet<>();
        for (PublicKey t : sequence)
        {
            // Relies on PublicKey equals and hashCode. For example, [A, B, A, A] yields {A}, so
            // each repeated key appears once. An empty list yields an empty set.
            if (!uniques.add(t))
            {
                duplicated.add(t);
            }
        }
        return duplicated;
    }
}
