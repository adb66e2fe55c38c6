/*
 * Computes the MD4 digest of a string and returns it as 32 lowercase hex characters. getHash
 * drives a fixed pipeline: byte padding, packing into little-endian 32-bit words plus a 64-bit bit
 * length, three rounds of 48 steps per 16-word block, then byte-swapped hex output. The four int
 * fields hold the running chaining state, so initMdBuffer must run before processHash on every
 * call, and processHash leaves its result in them.
 */
package ru.taltenia.encoder.hashes;

import java.util.ArrayList;
import java.util.List;

import ru.taltenia.encoder.utils.ArrayUtils;

public class MD4 {

    // Common values
    private int A;
    private int B;
    private int C;
    private int D;


    public String getHash(String input) {
        // Bytes come from the platform default charset, so non-ASCII input can hash differently
        // across machines.
        byte[] bytesOfMessage = input.getBytes();

        // pad message to 448 bits modulo 512
        List<Integer> paddedMessage = appendPaddingBits(bytesOfMessage);

        // append length
        int[] appendedMessage = ArrayUtils.convertListToArray(appendLength(paddedMessage, bytesOfMessage.length * 8));

        // Initialize MD Buffer
        initMdBuffer();

        // processing message in 16-word blocks
        int[] result = processHash(appendedMessage);

        // output
        return getOutput(result);

    }

    /**
     * Adds padding bits in the range 1..512
     **/
    private List<Integer> appendPaddingBits(byte[] bytesOfMessage) {
        List<Integer> paddedMessage = new ArrayList<>();

        for (int i = 0; i < bytesOfMessage.length; i++) {
            paddedMessage.add(bytesOfMessage[i] & 0xFF);
        }

        // The 0x80 byte is a single 1 bit followed by zeros; it is always added, so even empty
        // input gets padding.
        paddedMessage.add(128);

        // Stops at 56 mod 64 so that the 8 length bytes fill the block. Empty input gives 56
        // bytes, one block; a 56-byte input grows to 120 bytes, two blocks.
        while ((paddedMessage.size() % 64) != 56) {
            paddedMessage.add(0);
        }
        return paddedMessage;
    }

    /**
     * Adds the length of the message
     **/
    private List<Integer> appendLength(List<Integer> paddedMessage, int messageLength) {
        List<Integer> result = new ArrayList<>();
        // The padded size is a multiple of 4, so i+3 is always in range; bytes pack little-endian,
        // e.g. 0x61,0x62,0x63,0x80 become 0x80636261.
        for (int i = 0; i < paddedMessage.size(); i += 4) {
            result.add(paddedMessage.get(i)
                    | paddedMessage.get(i + 1) << 8
                    | paddedMessage.get(i + 2) << 16
                    | paddedMessage.get(i + 3) << 24);
        }

        // Low word of the 64-bit bit length, e.g. 24 for "abc"; the following 0 is the high word.
        result.add(messageLength);
        result.add(0);

        return result;
    }

    /**
     * Initialize common values
     **/
    private void initMdBuffer() {
        A = 0x67452301;
        B = 0xefcdab89;
        C = 0x98badcfe;
        D = 0x10325476;
    }

    private int[] processHash(int[] messageBlocks) {
        int[] blocks = new int[16];
        int numOfBlocks = messageBlocks.length;

        // messageBlocks.length counts words, so dividing by 16 gives the block count; appendLength
        // always yields a multiple of 16.
        for (int currentBlock = 0; currentBlock < numOfBlocks / 16; currentBlock++) {
            System.arraycopy(messageBlocks, currentBlock * 16, blocks, 0, blocks.length);

            // Saved so the block's result can be added back at the end, chaining each block into
            // the next.
            int AA = A;
            int BB = B;
            int CC = C;
            int DD = D;

            // Round 1
            A = FF(A, B, C, D, blocks[0], 3);
            D = FF(D, A, B, C, blocks[1], 7);
            C = FF(C, D, A, B, blocks[2], 11);
            B = FF(B, C, D, A, blocks[3], 19);
            A = FF(A, B, C, D, blocks[4], 3);
            D = FF(D, A, B, C, blocks[5], 7);
            C = FF(C, D, A, B, blocks[6], 11);
            B = FF(B, C, D, A, blocks[7], 19);
            A = FF(A, B, C, D, blocks[8], 3);
            D = FF(D, A, B, C, blocks[9], 7);
            C = FF(C, D, A, B, blocks[10], 11);
            B = FF(B, C, D, A, blocks[11], 19);
            A = FF(A, B, C, D, blocks[12], 3);
            D = FF(D, A, B, C, blocks[13], 7);
            C = FF(C, D, A, B, blocks[14], 11);
            B = FF(B, C, D, A, blocks[15], 19);

            // Round 2
            A = GG(A, B, C, D, blocks[0], 3);
            // Round two reads words by column (0,4,8,12, then 1,5,9,13, ...), and round three
            // below uses 0,8,4,12,2,10,...; both must stay in this order.
            D = GG(D, A, B, C, blocks[4], 5);
            C = GG(C, D, A, B, blocks[8], 9);
            B = GG(B, C, D, A, blocks[12], 13);
            A = GG(A, B, C, D, blocks[1], 3);
            D = GG(D, A, B, C, blocks[5], 5);
            C = GG(C, D, A, B, blocks[9], 9);
            B = GG(B, C, D, A, blocks[13], 13);
            A = GG(A, B, C, D, blocks[2], 3);
            D = GG(D, A, B, C, blocks[6], 5);
            C = GG(C, D, A, B, blocks[10], 9);
            B = GG(B, C, D, A, blocks[14], 13);
            A = GG(A, B, C, D, blocks[3], 3);
            D = GG(D, A, B, C, blocks[7], 5);
            C = GG(C, D, A, B, blocks[11], 9);
            B = GG(B, C, D, A, blocks[15], 13);

            // Round 3
            A = HH(A, B, C, D, blocks[0], 3);
            D = HH(D, A, B, C, blocks[8], 9);
            C = HH(C, D, A, B, blocks[4], 11);
            B = HH(B, C, D, A, blocks[12], 15);
            A = HH(A, B, C, D, blocks[2], 3);
            D = HH(D, A, B, C, blocks[10], 9);
            C = HH(C, D, A, B, blocks[6], 11);
            B = HH(B, C, D, A, blocks[14], 15);
            A = HH(A, B, C, D, blocks[1], 3);
            D = HH(D, A, B, C, blocks[9], 9);
            C = HH(C, D, A, B, blocks[5], 11);
            B = HH(B, C, D, A, blocks[13], 15);
            A = HH(A, B, C, D, blocks[3], 3);
            D = HH(D, A, B, C, blocks[11], 9);
            C = HH(C, D, A, B, blocks[7], 11);
            B = HH(B, C, D, A, blocks[15], 15);

            // Additions wrap modulo 2^32 through int overflow, as the algorithm needs.
            A += AA;
            B += BB;
            C += CC;
            D += DD;
        }
        int[] result = new int[4];
        result[0] = A;
        result[1] = B;
        result[2] = C;
        result[3] = D;

        return result;
    }

    private int FF(int a, int b, int c, int d,
                       int x, int s) {
        // Round one adds no constant, unlike GG and HH.
        int result = a + F(b, c, d) + x;
        return rol(result, s);
    }

    private int GG(int a, int b, int c, int d,
                          int x, int s) {
        int result = a + G(b, c, d) + x + 0x5a827999;
        return rol(result, s);
    }

    private int HH(int a, int b, int c, int d,
                          int x, int s) {
        int result = a + H(b, c, d) + x + 0x6ed9eba1;
        return rol(result, s);
    }

    private String getOutput(int[] result) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Swapping bytes prints each word in little-endian byte order; A = 0x67452301 prints
            // as "01234567".
            sb.append(String.format("%08x", changeEndianness(result[i])));
        }
        return sb.toString();
    }

    private int F(int x, int y, int z) {
        // Bitwise select: takes y's bit where x has 1 and z's bit where x has 0.
        return (x & y) | ((~x) & z);
    }

    private int G(int x, int y, int z) {
        // Bitwise majority: each result bit is 1 when at least two of the inputs have it set.
        return (x & y) | (x & z) | (y & z);
    }

    private int H(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private int rol(int value, int shift) {
        // The unsigned shift keeps the wrapped-around bits free of sign extension; shifts used
        // here are 3 to 19.
        return (value << shift) | (value >>> (32 - shift));
    }

    /**
     * Reverses the four bytes, e.g. 0x11223344 becomes 0x44332211.
     */
    public int changeEndianness(int value) {
        return ((value & 0xFF000000) >>> 24
                | (value & 0xFF) << 24
                | (value & 0xFF00) << 8
                | (value & 0xFF0000) >>> 8);
    }
}
