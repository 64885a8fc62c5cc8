/*
 * Decodes baseline sequential JPEG data into an array of packed 0xRRGGBB ints, and the encoded
 * bytes can be fed to it across several decode calls. decode runs a marker state machine that
 * reads the frame header, component specs, Huffman and quantization tables and the restart
 * interval, then passes scan data to decodeScan. decodeScan takes one 8x8 block at a time through
 * decodeBlock, which does Huffman decoding and sign extension over a top-aligned bit buffer, and
 * then through idctBlock. idctBlock writes samples into per-component buffers that each hold one
 * row of MCUs, and when that row is full convertYccToRgb turns it into pixel rows. When input runs
 * short in the middle of a block, the block is rewound so that the next call retries it from its
 * first bit. The clamp, colour, zig-zag and scale tables are static and shared by every instance.
 */
package unnamed;

import java.io.DataInputStream;

import calrarel.CalraRel;

// Baseline JPEG decoder producing RGB pixels; input may be fed in pieces.

final public class JpegDecoder {

    /**
     * Shared by all instances and also serves as the loaded flag that the constructor tests. It is
     * always read with an index bias of 256, so any sum from -256 to 511 falls inside its 768
     * entries.
     */
    private static short[] clampTable = null;
    /**
     * Indexed by the raw 0..255 Cr byte. The value read is added to luma to form red.
     */
    private static short[] crRedTable = null;
    /**
     * Indexed by the raw 0..255 Cb byte. The value read is added to luma to form blue.
     */
    private static short[] cbBlueTable = null;

    /**
     * Maps position i to a coefficient or table slot. idctBlock uses it when gathering
     * coefficients and readQuantTables uses it when reading quantization values, so both walk the
     * same mapping and stay aligned.
     */
    private static int[] zigzagOrder = null;
    /**
     * Per-position factor that readQuantTables folds into each stored quantization value, so a
     * single multiply in idctBlock applies both.
     */
    private static int[] idctScale = null;

    /**
     * Every advance of inputPos is paired with an equal drop in inputLeft, and every rewind
     * restores both together. So inputPos + inputLeft stays at offset + length for the whole
     * decode call.
     */
    private byte[] input;
    private int inputPos;
    private int inputLeft;

    /**
     * 0 waits for the start-of-image marker, 1 waits for the frame header, 2 parses markers after
     * it, 3 reads component specs, 4 decodes scan data, 5 searches for a restart marker, and 6
     * means end-of-image was seen.
     */
    private int state;
    /**
     * Bytes still to be stepped over in a segment whose remainder is ignored. It survives between
     * decode calls when a segment runs past the end of the given input.
     */
    private int skipBytes;
    /**
     * Bytes remaining in the header being parsed. It shrinks as fields are read and is used for
     * bounds checks and for skipping trailing bytes.
     */
    private int segmentLength;

    /**
     * Only 1 (grey) or 3 (YCbCr) is accepted by the frame header check.
     */
    private int componentCount;
    private int[] componentIds;
    /**
     * Sampling factors per component in frame order. Each is 1..4, as checked when the component
     * specs are read.
     */
    private int[] verticalFactors;
    private int[] horizontalFactors;
    /**
     * Quantization table slot per component, checked to be below 4.
     */
    private int[] quantSelectors;

    /**
     * Largest sampling factors over all components. One MCU covers 8*maxHorizontalFactor by
     * 8*maxVerticalFactor pixels. Both start at zero in a new instance and only grow while specs
     * are read.
     */
    private int maxVerticalFactor;
    private int maxHorizontalFactor;

    /**
     * Width and height rounded up to whole MCUs. They are set only for three-component images and
     * used only by interleaved scans.
     */
    private int paddedWidth;
    private int paddedHeight;
    /**
     * Blocks each component needs to span the image width at its own sampling. Times 8 it is the
     * row stride of that component's buffer.
     */
    private int[] blocksPerLine;

    /**
     * Number of components in the current scan. decode makes it equal componentCount.
     */
    private int scanComponents;
    /**
     * Frame-order component index for each scan slot.
     */
    private int[] scanComponentOrder;
    /**
     * scanIndex is the scan slot being decoded, and blockIndex is how many of that component's
     * blocks in the current MCU are done.
     */
    private int scanIndex;
    private int blockIndex;
    /**
     * MCUs decoded since the last restart. It is compared against restartInterval.
     */
    private int restartCounter;
    private int restartInterval;

    /**
     * Blocks decoded so far in the current MCU row, per component. decodeScan derives the block's
     * position in the buffer from this count.
     */
    private int[] componentBlockCounts;
    /**
     * Blocks left before the current MCU row is complete and ready for colour conversion.
     */
    private int blocksLeftInRow;

    /**
     * One MCU row of 8-bit samples per component: blocksPerLine*8 wide and verticalFactor*8 tall.
     */
    private byte[][] componentData;
    /**
     * Index of the MCU row being filled. convertYccToRgb uses it to place output rows.
     */
    private int mcuRow;

    /**
     * Allocated when the frame header is read, holding width*height entries in row-major order.
     */
    public int[] pixels;
    public int width;
    public int height;

    /**
     * Two entries per component. Entry 2c is a DC table slot 0..3 and entry 2c+1 is an AC table
     * slot 4..7, which matches where readHuffmanTables stores each class.
     */
    private int[] huffmanSelectors;
    /**
     * Per table, per code length: the largest code, the smallest code and the index of the first
     * symbol, used by decodeHuffmanSlow. A length with no codes has a max of -1.
     */
    private int[][] huffMaxCode;
    private int[][] huffMinCode;
    private short[][] huffValueIndex;
    private byte[][] huffValues;
    /**
     * 512 bytes per table. See readHuffmanTables for the layout.
     */
    private byte[][] huffFastLookup;

    /**
     * Running DC value per component. The next block's DC difference is added to it.
     */
    private short[] dcPredictors;
    /**
     * Holds bitCount unread bits aligned to the top, so bit 31 is the next bit to be read.
     */
    public int bitBuffer;
    public int bitCount;

    /**
     * Four slots, each holding 64 values already multiplied by idctScale.
     */
    private int[][] quantTables;

    /**
     * Sizes every per-instance array for at most three components, six selectors, eight Huffman
     * slots and four quantization slots. It then loads the shared tables if clampTable is still
     * null.
     */
    public JpegDecoder() {
        componentIds = new int[3];
        verticalFactors = new int[3];
        horizontalFactors = new int[3];
        quantSelectors = new int[3];
        blocksPerLine = new int[3];

        scanComponentOrder = new int[3];

        componentBlockCounts = new int[3];
        componentData = new byte[3][];

        huffmanSelectors = new int[6];
        huffMaxCode = new int[16][];
        huffMinCode = new int[16][];
        huffValueIndex = new short[16][];
        huffValues = new byte[16][];
        huffFastLookup = new byte[16][];

        dcPredictors = new short[3];
        quantTables = new int[4][];

        if (clampTable == null) {
            DataInputStream stream = null;
            try {
                // The lookup tables are stored delta-encoded after the first 900 bytes of the resource.
                (stream = new DataInputStream(ResourceLoader.getResourceStream("/t.png"))).skip(900L);
                // All five tables are allocated before any is filled, and only clampTable is ever
                // tested. Nulling it on failure therefore makes a half-filled set count as not
                // loaded.
                clampTable = new short[768];
                crRedTable = new short[256];
                cbBlueTable = new short[256];
                zigzagOrder = new int[64];
                idctScale = new int[64];

                // Each table is a running sum that restarts at zero: deltas 3 then 2 give entries
                // 3 and 5. The total is a short, so sums wrap at 16 bits even for the int tables.
                short total = 0;

                int index;
                for (index = 0; index < 768; ++index) {
                    clampTable[index] = total += stream.readShort();
                }

                total = 0;

                for (index = 0; index < 256; ++index) {
                    crRedTable[index] = total += stream.readShort();
                }

                total = 0;

                for (index = 0; index < 256; ++index) {
                    cbBlueTable[index] = total += stream.readShort();
                }

                total = 0;

                for (index = 0; index < 64; ++index) {
                    zigzagOrder[index] = total += stream.readShort();
                }

                total = 0;

                for (index = 0; index < 64; ++index) {
                    idctScale[index] = total += stream.readShort();
                }
            } catch (Throwable ignored) {
                // Any failure leaves clampTable null, so the next constructed decoder tries to
                // load again. Returning here skips the per-instance resets below, and those fields
                // keep their default zero and null values.
                clampTable = null;
                return;
            } finally {
                try {
                    // If opening the stream threw, stream is still null and the resulting
                    // exception is swallowed here.
                    stream.close();
                } catch (Throwable ignored) {
                }
            }
        }

        // A fresh decoder waits for the start-of-image marker, with no restart interval and no
        // components.
        state = 0;
        skipBytes = 0;
        componentCount = 0;
        restartInterval = 0;

        for (int i = 0; i < 3; ++i) {
            componentData[i] = null;
            huffMaxCode[i] = null;
            huffMinCode[i] = null;
            huffValueIndex[i] = null;
            huffValues[i] = null;
            huffFastLookup[i] = null;
        }
    }

    /**
     * Converts the MCU row just finished in componentData into image rows starting at mcuRow * 8 *
     * maxVerticalFactor. Rows at or below height are skipped, which handles the padding in the
     * last MCU row. decodeScan calls it only when blocksLeftInRow reaches zero, so the buffers
     * hold a complete MCU row.
     */
    private void convertYccToRgb() {
        int rows = maxVerticalFactor * 8;
        int firstRow = rows * mcuRow;
        int luma = 0;
        int cb = 0;
        int cr = 0;
        int red = 0;
        int crOffset = 0;
        int green = 0;
        int blue = 0;
        int lumaOffset = 0;
        int cbOffset = 0;
        // Per-component sample positions and steps in 21.11 fixed point, used to map each output
        // pixel onto subsampled buffers.
        int[] rowPositions = new int[3];
        int[] rowSteps = new int[3];
        int[] columnSteps = new int[3];
        int[] columnPositions = new int[3];

        // Positions are 21.11 fixed point, scaled by each component's sampling factor.
        if (componentCount == 3) {
            // A step of 2048 advances one sample. With maxVerticalFactor 2 and a chroma factor of
            // 1 the chroma step is 1024, so output rows 0,1,2,3 read chroma rows 0,0,1,1, while
            // luma with factor 2 steps 2048 and reads every row.
            rowPositions[0] = 0;
            rowSteps[0] = (verticalFactors[0] << 11) / maxVerticalFactor;
            columnSteps[0] = (horizontalFactors[0] << 11) / maxHorizontalFactor;
            rowPositions[1] = 0;
            rowSteps[1] = (verticalFactors[1] << 11) / maxVerticalFactor;
            columnSteps[1] = (horizontalFactors[1] << 11) / maxHorizontalFactor;
            rowPositions[2] = 0;
            rowSteps[2] = (verticalFactors[2] << 11) / maxVerticalFactor;
            columnSteps[2] = (horizontalFactors[2] << 11) / maxHorizontalFactor;
        }

        for (int row = 0; row < rows; ++row) {
            if (firstRow + row < height && componentCount == 3) {
                int pixelIndex = (firstRow + row) * width;
                // Each offset is taken from the position before it is stepped. Buffer rows are
                // blocksPerLine*8 bytes wide, which can exceed width.
                lumaOffset = (rowPositions[0] >> 11) * blocksPerLine[0] * 8;
                rowPositions[0] += rowSteps[0];
                columnPositions[0] = 0;
                cbOffset = (rowPositions[1] >> 11) * blocksPerLine[1] * 8;
                rowPositions[1] += rowSteps[1];
                columnPositions[1] = 0;
                crOffset = (rowPositions[2] >> 11) * blocksPerLine[2] * 8;
                rowPositions[2] += rowSteps[2];
                columnPositions[2] = 0;
                int column;
                int x;
                // Fast path when chroma has half the horizontal resolution of luma. One chroma
                // sample serves two neighbouring luma samples, so the colour offsets are computed
                // once per pixel pair.
                if (horizontalFactors[0] == 2 && horizontalFactors[1] == 1
                        && horizontalFactors[2] == 1) {
                    for (column = width >> 1, x = 0; x < column; ++x) {
                        luma = componentData[0][lumaOffset + (x << 1)] & 255;
                        cb = componentData[1][cbOffset + x] & 255;
                        cr = componentData[2][crOffset + x] & 255;
                        // Red and blue offsets come from tables indexed by the raw chroma byte.
                        // Green combines both chroma values centred on zero in fixed point with 11
                        // fractional bits. Each sum is looked up with the 256 bias to stay inside
                        // clampTable.
                        int redOffset = crRedTable[cr];
                        int blueOffset = cbBlueTable[cb];
                        cb -= 128;
                        cr -= 128;
                        int greenOffset = (705 * cb + 1463 * cr >> 11);
                        red = clampTable[luma + redOffset + 256];
                        green = clampTable[luma - greenOffset + 256];
                        blue = clampTable[luma + blueOffset + 256];
                        // Red goes in bits 16-23, green in 8-15 and blue in 0-7, with the top byte
                        // left zero.
                        pixels[pixelIndex++] = red << 16 | green << 8 | blue;
                        luma = componentData[0][lumaOffset + (x << 1) + 1] & 255;
                        red = clampTable[luma + redOffset + 256];
                        green = clampTable[luma - greenOffset + 256];
                        blue = clampTable[luma + blueOffset + 256];
                        pixels[pixelIndex++] = red << 16 | green << 8 | blue;
                    }

                    // With an odd width the pair loop stops one pixel short. For width 5 it writes
                    // pixels 0..3, and this writes pixel 4 using chroma sample (5-1)>>1 = 2.
                    if ((width & 1) != 0) {
                        luma = componentData[0][lumaOffset + width - 1] & 255;
                        cb = componentData[1][cbOffset + (width - 1 >> 1)] & 255;
                        cr = componentData[2][crOffset + (width - 1 >> 1)] & 255;
                        blue = clampTable[luma + cbBlueTable[cb] + 256];
                        cr -= 128;
                        cb -= 128;
                        green = clampTable[luma - (705 * cb + 1463 * cr >> 11) + 256];
                        // Adding 128 undoes the centring above, so crRedTable is indexed with the
                        // raw byte again.
                        red = clampTable[luma + crRedTable[cr + 128] + 256];
                        pixels[pixelIndex] = red << 16 | green << 8 | blue;
                    }
                } else if (horizontalFactors[0] == 1 && horizontalFactors[1] == 1
                        && horizontalFactors[2] == 1) {
                    for (x = 0; x < width; ++x) {
                        luma = componentData[0][lumaOffset + x] & 255;
                        cb = componentData[1][cbOffset + x] & 255;
                        cr = componentData[2][crOffset + x] & 255;
                        blue = clampTable[luma + cbBlueTable[cb] + 256];
                        cb -= 128;
                        cr -= 128;
                        green = clampTable[luma - (705 * cb + 1463 * cr >> 11) + 256];
                        red = clampTable[luma + crRedTable[cr + 128] + 256];
                        pixels[pixelIndex++] = red << 16 | green << 8 | blue;
                    }
                } else {
                    // General case: each component's column comes from a fixed-point position
                    // stepped per pixel. With maxHorizontalFactor 4 and a factor of 1 the step is
                    // 512, so columns run 0,0,0,0,1,1,1,1 and so on.
                    for (x = 0; x < width; ++x) {
                        column = columnPositions[0] >> 11;
                        columnPositions[0] += columnSteps[0];
                        luma = componentData[0][lumaOffset + column] & 255;
                        column = columnPositions[1] >> 11;
                        columnPositions[1] += columnSteps[1];
                        cb = componentData[1][cbOffset + column] & 255;
                        column = columnPositions[2] >> 11;
                        columnPositions[2] += columnSteps[2];
                        cr = componentData[2][crOffset + column] & 255;
                        blue = clampTable[luma + cbBlueTable[cb] + 256];
                        cb -= 128;
                        cr -= 128;
                        green = clampTable[luma - (705 * cb + 1463 * cr >> 11) + 256];
                        red = clampTable[luma + crRedTable[cr + 128] + 256];
                        pixels[pixelIndex++] = red << 16 | green << 8 | blue;
                    }
                }
            } else if (firstRow + row < height) {
                // one component: each sample is the pixel's grey
                int pixelIndex = (firstRow + row) * width;
                // Grey images use the row inside the MCU row directly. rowPositions is only
                // prepared when there are three components.
                lumaOffset = row * blocksPerLine[0] * 8;
                for (int x = 0; x < width; ++x) {
                    luma = componentData[0][lumaOffset + x] & 255;
                    pixels[pixelIndex++] = luma << 16 | luma << 8 | luma;
                }
            }
        }
    }

    /**
     * Sets how many blocks make up one MCU row of the current scan and zeroes the block counts of
     * the components in it. It runs when a scan starts and again after each MCU row is converted.
     */
    private void prepareScanUnits() {
        if (scanComponents == 1) {
            int component = scanComponentOrder[scanIndex];
            // A single-component scan counts that component's own blocks across the width. For
            // example, width 100, factor 1 and maxHorizontalFactor 2 give ceil(100/2) = 50
            // samples, so ceil(50/8) = 7 blocks.
            blocksLeftInRow = ((horizontalFactors[component] * width + maxHorizontalFactor - 1) / maxHorizontalFactor + 7) / 8;
            componentBlockCounts[scanComponentOrder[scanIndex]] = 0;
            return;
        }

        blocksLeftInRow = 0;

        for (int i = 0; i < scanComponents; ++i) {
            // Each interleaved MCU holds v*h blocks of every scan component. Factors 2x2, 1x1 and
            // 1x1 give 6 blocks per MCU.
            blocksLeftInRow += verticalFactors[scanComponentOrder[i]] * horizontalFactors[scanComponentOrder[i]];
            componentBlockCounts[scanComponentOrder[i]] = 0;
        }

        // paddedWidth / (8 * maxHorizontalFactor) is the number of MCUs per row. Width 100 with
        // maxHorizontalFactor 2 pads to 112, which is 7 MCUs and 7*6 = 42 blocks.
        blocksLeftInRow *= paddedWidth / (8 * maxHorizontalFactor);
    }

    /**
     * Decodes blocks until one of four things happens: the last MCU row finishes (state 2), a
     * restart interval ends (state 5), a table is missing, or decodeBlock fails. Non-zero results
     * go straight back to decode, where -2 means waiting for more bytes.
     */
    private int decodeScan() {
        // Reused for every block and cleared before each one, because decodeBlock writes only the
        // coefficients that are present.
        short[] coefficients = new short[64];

        do {
            int component = scanComponentOrder[scanIndex];

            // A block cannot be decoded without its component's quantization table, so a scan that
            // comes before its table is an error.
            if (quantTables[quantSelectors[component]] == null) {
                return -1;
            }

            for (int i = 0; i < 64; ++i) {
                coefficients[i] = 0;
            }

            int result;
            // On -2, decodeBlock has already rewound the input, and the counters below have not
            // moved. The same block is retried on the next decode call.
            if ((result = decodeBlock(component, coefficients)) != 0) {
                return result;
            }

            // The count splits into an MCU column and a block inside the MCU. With h=2, v=2 and
            // count 6, mcuColumn is 1 and blockInMcu is 2, giving block column 2 and block row 2/2
            // = 1 inside the MCU.
            int mcuColumn = componentBlockCounts[component] / (verticalFactors[component] * horizontalFactors[component]);
            int blockInMcu = componentBlockCounts[component] % (verticalFactors[component] * horizontalFactors[component]);
            int blockColumn;
            // Blocks past blocksPerLine are MCU padding. They are decoded to keep the bit stream
            // in step but never stored. Width 100 with luma factor 2 needs 13 blocks, while 7 MCUs
            // cover 14, so block column 13 is dropped.
            if ((blockColumn = horizontalFactors[component] * mcuColumn + blockInMcu % horizontalFactors[component]) < blocksPerLine[component]) {
                // Byte offset is blockColumn*8 plus (row inside the MCU)*8*stride. For column 2,
                // row 1 and stride 32 that is (2 + 1*32)*8 = 272 = 16 + 256.
                int outPos = (blockColumn + blockInMcu / horizontalFactors[component] * blocksPerLine[component] * 8) * 8;
                idctBlock(component, coefficients, componentData[component], outPos, blocksPerLine[component] * 8);
            }

            componentBlockCounts[component]++;
            blocksLeftInRow--;

            // The MCU row is complete, so it is converted to pixels before any block of the next
            // row overwrites the buffers.
            if (blocksLeftInRow == 0) {
                convertYccToRgb();
                ++mcuRow;

                // Interleaved scans end after paddedHeight / (8*maxVerticalFactor) MCU rows. A
                // single-component scan ends after that component's block rows, computed the same
                // way as its block count per row.
                if (scanComponents > 1 && mcuRow >= paddedHeight / (8 * maxVerticalFactor)
                        || scanComponents == 1
                        && mcuRow >= ((verticalFactors[component] * height + maxVerticalFactor - 1) / maxVerticalFactor + 7) / 8) {
                    // Returning to state 2 makes decode go back to parsing markers, where
                    // end-of-image is expected next.
                    state = 2;
                    return 0;
                }

                prepareScanUnits();
            }

            // In an interleaved scan a component keeps the slot until its v*h blocks of the
            // current MCU are done. In a single-component scan every block is a whole MCU.
            ++blockIndex;

            if (blockIndex >= verticalFactors[component] * horizontalFactors[component] || scanComponents == 1) {
                blockIndex = 0;
                ++scanIndex;

                if (scanIndex >= scanComponents) {
                    scanIndex = 0;
                    // Wrapping past the last slot completes one MCU, which counts toward the
                    // restart interval.
                    ++restartCounter;
                }
            }
        } while (restartCounter != restartInterval || restartInterval <= 0);

        // Reached only after restartInterval MCUs. With an interval of zero the loop leaves only
        // through the returns above. Predictors and the bit buffer are reset, which drops any
        // leftover padding bits, before state 5 searches for the restart marker.
        restartCounter = 0;
        resetDecoderState();
        state = 5;
        return 0;
    }

    /**
     * Feeds more input to the decoder.
     *
     * @return 0 when the input was consumed or the image is complete, -1 on an error,
     *         otherwise the number of bytes left unconsumed
     */
    public final int decode(byte[] data, int offset, int length) {
        // The range is kept only for this call. Because inputPos + inputLeft stays at offset +
        // length, a positive result n means the last n bytes of the range were not consumed, and
        // the parse position they belong to is lost unless they are offered again at the start of
        // the next call's data.
        input = data;
        inputPos = offset;
        inputLeft = length;
        // 0 means keep going, -1 means error, and -2 means a helper ran out of input without
        // consuming its unit.
        int result = 0;

        while (true) {
            if (result != 0) {
                // -2 is turned into the count of unconsumed bytes, so callers see only 0, -1 or a
                // positive count.
                if (result == -2) {
                    return inputLeft;
                }

                return result;
            }

            // A skip may span calls. Skipping 100 bytes when 30 are given consumes all 30, leaves
            // 70 pending, and returns 0.
            while (skipBytes > 0) {
                if (skipBytes >= inputLeft) {
                    skipBytes -= inputLeft;
                    return 0;
                }

                inputPos += skipBytes;
                inputLeft -= skipBytes;
                skipBytes = 0;
            }

            switch (state) {
                case 0:
                    // Both marker bytes must be present before anything is consumed.
                    if (inputLeft < 2) {
                        return inputLeft;
                    }

                    // The stream must open with the start-of-image marker 0xFF 0xD8. Any other
                    // first pair is an error.
                    if ((input[inputPos] & 255) == 255 && (input[inputPos + 1] & 255) == 216) {
                        inputPos += 2;
                        inputLeft -= 2;
                        state = 1;
                    } else {
                        return -1;
                    }
                    break;
                case 1:
                case 2:
                    if (inputLeft < 2) {
                        return inputLeft;
                    }

                    // Parses markers until input drops below two bytes, an error or short read
                    // occurs, a skip is pending, or the state leaves 1 and 2.
                    while (inputLeft >= 2 && result == 0 && skipBytes == 0
                            && (state == 1 || state == 2)) {
                        // Bytes outside any marker are stepped over one at a time.
                        if ((input[inputPos] & 255) != 255) {
                            ++inputPos;
                            --inputLeft;
                        } else {
                            switch (input[inputPos + 1] & 255) {
                                // For 0xFF followed by 0x00 or 0xFF only one byte is stepped, so a
                                // run of fill bytes ends on the real marker.
                                case 0:
                                case 255:
                                    ++inputPos;
                                    --inputLeft;
                                    break;
                                // Baseline and extended sequential Huffman frame headers. They are
                                // accepted only in state 1, so a second frame header after the
                                // first is an error.
                                case 192:
                                case 193:
                                    if (state != 1) {
                                        result = -1;
                                    } else if (inputLeft < 4) {
                                        return inputLeft;
                                    } else {
                                        segmentLength = (input[inputPos + 2] & 255) << 8 | input[inputPos + 3] & 255;

                                        if (segmentLength < 8) {
                                            result = -1;
                                        } else if (inputLeft < 10) {
                                            return inputLeft;
                                        } else {
                                            inputPos += 4;
                                            inputLeft -= 4;
                                            segmentLength -= 2;

                                            // Only 8-bit sample precision is decoded.
                                            if ((input[inputPos] & 255) != 8) {
                                                result = -1;
                                            } else {
                                                // The header stores height before width, both
                                                // big-endian.
                                                width = (input[inputPos + 3] & 255) << 8 | input[inputPos + 4] & 255;
                                                height = (input[inputPos + 1] & 255) << 8 | input[inputPos + 2] & 255;
                                                componentCount = input[inputPos + 5] & 255;

                                                // The product is checked in long arithmetic so that
                                                // an image too large for an int array is rejected
                                                // instead of overflowing the allocation size. For
                                                // example, 65535 by 65535 exceeds Integer.MAX_VALUE.
                                                if (componentCount != 3 && componentCount != 1
                                                        || (long) width * height > Integer.MAX_VALUE) {
                                                    result = -1;
                                                } else {
                                                    pixels = new int[width * height];
                                                    initHuffmanSelectors();
                                                    inputPos += 6;
                                                    inputLeft -= 6;
                                                    segmentLength -= 6;
                                                    // segmentLength now counts only the component spec
                                                    // bytes that state 3 reads.
                                                    state = 3;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                // Progressive, lossless, hierarchical and arithmetic-coded frame
                                // headers are rejected.
                                case 194:
                                case 195:
                                case 197:
                                case 198:
                                case 199:
                                case 200:
                                case 201:
                                case 202:
                                case 203:
                                case 205:
                                case 206:
                                case 207:
                                    result = -1;
                                    break;
                                // Returns -2 without consuming anything when the whole segment is
                                // not yet present.
                                case 196:
                                    result = readHuffmanTables();
                                    break;
                                // End-of-image. State 6 ignores everything fed afterwards.
                                case 217:
                                    inputPos += 2;
                                    inputLeft -= 2;
                                    state = 6;
                                    break;
                                // A scan header is accepted only after the frame header and its
                                // component specs have been read.
                                case 218:
                                    if (state != 2) {
                                        result = -1;
                                    } else if (inputLeft < 4) {
                                        return inputLeft;
                                    } else {
                                        segmentLength = (input[inputPos + 2] & 255) << 8 | input[inputPos + 3] & 255;

                                        // The whole scan header must be buffered, so the parse
                                        // below never stops half way.
                                        if (inputLeft < segmentLength + 2) {
                                            return inputLeft;
                                        }

                                        scanComponents = input[inputPos + 4] & 255;
                                        inputPos += 5;
                                        inputLeft -= 5;
                                        segmentLength -= 3;

                                        // A scan must list every component, so decoding is either
                                        // fully interleaved colour or grey. The header must also
                                        // hold two bytes per component plus three more.
                                        if (scanComponents != componentCount
                                                || segmentLength < scanComponents * 2 + 3) {
                                            result = -1;
                                        } else {
                                            // Each scan slot is matched to a frame component by
                                            // id. An id with no match leaves the slot mapped to
                                            // its own index.
                                            for (int scanSlot = 0; scanSlot < scanComponents; ++scanSlot) {
                                                int value = input[inputPos] & 255;
                                                scanComponentOrder[scanSlot] = scanSlot;

                                                for (int component = 0; component < componentCount; ++component) {
                                                    if (value == componentIds[component]) {
                                                        scanComponentOrder[scanSlot] = component;
                                                        component = componentCount;
                                                    }
                                                }

                                                value = input[inputPos + 1] & 255;

                                                if ((value >> 4) >= 4 || (value & 15) >= 4) {
                                                    return -1;
                                                }

                                                // The DC id is stored as 0..3 and the AC id as 4..7,
                                                // the same slots readHuffmanTables uses for each
                                                // class.
                                                huffmanSelectors[scanComponentOrder[scanSlot] * 2] = value >> 4;
                                                huffmanSelectors[scanComponentOrder[scanSlot] * 2 + 1] = 4 + (value & 15);
                                                inputPos += 2;
                                                inputLeft -= 2;
                                                segmentLength -= 2;
                                            }

                                            // Each scan starts with zero predictors, an empty bit
                                            // buffer and the first block of the first MCU row.
                                            resetDecoderState();
                                            blockIndex = 0;
                                            scanIndex = 0;
                                            restartCounter = 0;
                                            mcuRow = 0;
                                            prepareScanUnits();
                                            // Skips whatever is left of the header, which the
                                            // length check guarantees is at least three bytes.
                                            inputPos += segmentLength;
                                            inputLeft -= segmentLength;
                                            state = 4;
                                        }
                                    }
                                    break;
                                case 219:
                                    result = readQuantTables();
                                    break;
                                // The length must be at least 4, covering itself and the two
                                // interval bytes. Anything beyond that is left in skipBytes.
                                case 221:
                                    if (inputLeft < 4) {
                                        return inputLeft;
                                    } else {
                                        skipBytes = (input[inputPos + 2] & 255) << 8 | input[inputPos + 3] & 255;

                                        if (skipBytes < 4) {
                                            result = -1;
                                        } else if (inputLeft < 6) {
                                            return inputLeft;
                                        } else {
                                            // Interval in MCUs. Zero means decodeScan never stops
                                            // for restart markers.
                                            restartInterval = (input[inputPos + 4] & 255) << 8 | input[inputPos + 5] & 255;
                                            restartCounter = 0;
                                            inputPos += 6;
                                            inputLeft -= 6;
                                            skipBytes -= 4;
                                        }
                                    }
                                    break;
                                // Any other marker with a length, such as application or comment
                                // segments, is skipped whole. Two is subtracted because the length
                                // counts its own two bytes, which were already passed.
                                default:
                                    if (inputLeft < 4) {
                                        return inputLeft;
                                    } else {
                                        skipBytes = (input[inputPos + 2] & 255) << 8 | input[inputPos + 3] & 255;
                                        inputPos += 4;
                                        inputLeft -= 4;
                                        skipBytes -= 2;
                                    }
                            }
                        }
                    }
                    break;
                case 3:
                    // Each component spec is 3 bytes: an id, the sampling factors and a
                    // quantization table slot.
                    if (segmentLength < componentCount * 3) {
                        result = -1;
                    } else if (inputLeft < componentCount * 3) {
                        return inputLeft;
                    } else {
                        for (int component = 0; component < componentCount; ++component) {
                            componentIds[component] = input[inputPos] & 255;
                            int horizontal = input[inputPos + 1] & 255;
                            int vertical;
                            // The horizontal factor is in the high nibble and the vertical factor
                            // in the low one, each 1..4. Byte 0x21 gives h=2 and v=1, while 0x20
                            // is rejected.
                            if ((vertical = horizontal & 15) == 0 || (horizontal >>>= 4) == 0
                                    || vertical > 4 || horizontal > 4) {
                                return -1;
                            }

                            if ((input[inputPos + 2] & 255) >= 4) {
                                return -1;
                            }

                            if (horizontal > maxHorizontalFactor) {
                                maxHorizontalFactor = horizontal;
                            }

                            if (vertical > maxVerticalFactor) {
                                maxVerticalFactor = vertical;
                            }

                            horizontalFactors[component] = horizontal;
                            verticalFactors[component] = vertical;
                            quantSelectors[component] = input[inputPos + 2] & 255;
                            inputPos += 3;
                            inputLeft -= 3;
                            segmentLength -= 3;
                        }

                        // Extra header bytes after the specs are skipped through skipBytes.
                        if (segmentLength > 0) {
                            skipBytes = segmentLength;
                        }

                        for (int component = 0; component < componentCount; ++component) {
                            // Blocks per line is ceil(ceil(width*h/maxH)/8). Width 100 with luma
                            // h=2 and maxH=2 gives 13 blocks, and chroma h=1 gives 7.
                            blocksPerLine[component] = ((width * horizontalFactors[component] + maxHorizontalFactor - 1) / maxHorizontalFactor + 7) / 8;
                            // Each buffer holds exactly one MCU row of this component: 8*v rows of
                            // blocksPerLine*8 bytes.
                            componentData[component] = new byte[64 * blocksPerLine[component]
                                    * verticalFactors[component]];
                        }

                        mcuRow = 0;

                        // Padded sizes round up to whole MCUs and are needed only for interleaved
                        // scans. Height 70 with maxVerticalFactor 2 pads to 80, which is 5 MCU
                        // rows.
                        if (componentCount > 1) {
                            paddedWidth = maxHorizontalFactor
                                    * 8
                                    * ((width + 8 * maxHorizontalFactor - 1) / (maxHorizontalFactor * 8));
                            paddedHeight = maxVerticalFactor
                                    * 8
                                    * ((height + 8 * maxVerticalFactor - 1) / (maxVerticalFactor * 8));
                        }

                        state = 2;
                    }
                    break;
                case 4:
                    result = decodeScan();
                    break;
                case 5:
                    // Look for the next restart marker after an interval.
                    while (state == 5) {
                        // A marker needs two bytes, so a lone trailing byte is returned for the
                        // next call.
                        if (inputLeft < 2) {
                            return inputLeft;
                        }

                        // Entropy bytes and stuffed 0xFF 0x00 pairs are skipped. A restart marker
                        // (0xD0 to 0xD7) resumes the scan. Any other marker is left unconsumed and
                        // handed to marker parsing in state 2.
                        if ((input[inputPos] & 255) != 255
                                || input[inputPos + 1] == 0) {
                            ++inputPos;
                            --inputLeft;
                        } else if ((input[inputPos + 1] & 255) >= 208
                                && (input[inputPos + 1] & 255) <= 215) {
                            state = 4;
                            inputPos += 2;
                            inputLeft -= 2;
                        } else {
                            state = 2;
                        }
                    }
                    break;
                case 6:
                    // Once end-of-image is seen, all further input is ignored and reported as
                    // consumed.
                    return 0;
                default:
                    result = -1;
            }
        }
    }

    /**
     * Reads every table of a Huffman table segment, starting at its marker. Returns -2 without
     * consuming anything if the segment is not fully present, -1 on malformed data, and otherwise
     * 0 with the segment consumed. A table id that appears again replaces the earlier table.
     */
    private int readHuffmanTables() {
        if (inputLeft < 4) {
            return -2;
        }

        int length = (input[inputPos + 2] & 255) << 8 | input[inputPos + 3] & 255;

        if (inputLeft < length + 2) {
            return -2;
        }

        // From here on, length counts only the table data after the length field.
        length -= 2;
        inputPos += 4;
        inputLeft -= 4;

        while (length > 0) {
            int tableIndex;
            // Each table needs at least its class/id byte and 16 count bytes.
            if (length < 17) {
                return -1;
            }

            // The id nibble must be below 4 and the top three bits must be zero, leaving bit 4
            // (the class) as the only other bit allowed.
            if ((tableIndex = input[inputPos] & 15) >= 4
                    || (input[inputPos] & 224) != 0) {
                return -1;
            }

            // AC tables are stored after the four DC tables.
            tableIndex |= (input[inputPos] & 16) >> 2;
            // The class bit moved down to value 4 places AC tables in slots 4..7. Byte 0x10
            // becomes slot 4 and 0x13 becomes slot 7.
            ++inputPos;
            --inputLeft;
            --length;
            int codeIndex = 0;
            short[] counts = new short[16];
            int total = 0;

            // counts[i] is the number of codes of length i+1, so total is the number of symbols in
            // the table.
            for (int i = 0; i < 16; ++i) {
                counts[i] = (short) (input[inputPos + i] & 255);
                total += counts[i];
            }

            // Lists each symbol's code length in order. One extra slot holds a 0 that ends the
            // assignment loop.
            int[] codeLengths = new int[total + 1];
            int[] codes = new int[total];

            for (int bitLength = 0; bitLength < 16; ++bitLength) {
                for (int n = 1; n <= counts[bitLength]; ++n) {
                    codeLengths[codeIndex] = bitLength + 1;
                    ++codeIndex;
                }
            }

            codeLengths[codeIndex] = 0;
            int symbolCount = codeIndex;
            codeIndex = 0;
            // Canonical codes: same-length codes are consecutive, and the code is doubled for each
            // extra bit of length. Two codes of length 2 and one of length 3 give 00, 01 and then
            // 2<<1 = 100.
            int code = 0;
            int currentLength = codeLengths[0];

            while (codeLengths[codeIndex] != 0) {
                while (codeLengths[codeIndex] == currentLength) {
                    codes[codeIndex] = code;
                    ++codeIndex;
                    ++code;
                }

                // Rejects an overfull length. Three codes of length 1 bring code to 3, which
                // exceeds 1<<1 = 2.
                if (code > 1 << currentLength) {
                    return -1;
                }

                // Before the next length that has codes, the code is shifted left once per skipped
                // length.
                if (codeLengths[codeIndex] != 0) {
                    while (codeLengths[codeIndex] != currentLength) {
                        code <<= 1;
                        ++currentLength;
                    }
                }
            }

            huffMinCode[tableIndex] = new int[16];
            huffMaxCode[tableIndex] = new int[16];
            huffValueIndex[tableIndex] = new short[16];
            codeIndex = 0;

            int i;
            for (i = 0; i < 16; ++i) {
                if (counts[i] == 0) {
                    huffMaxCode[tableIndex][i] = -1;
                } else {
                    huffValueIndex[tableIndex][i] = (short) codeIndex;
                    huffMinCode[tableIndex][i] = codes[codeIndex];
                    // Moves to the last code of this length to record the maximum, then steps past
                    // it.
                    codeIndex += counts[i] - 1;
                    huffMaxCode[tableIndex][i] = codes[codeIndex];
                    ++codeIndex;
                }
            }

            inputPos += 16;
            inputLeft -= 16;
            length -= 16;

            // The symbol list must hold one byte per code.
            if (length < symbolCount) {
                return -1;
            }

            huffValues[tableIndex] = new byte[symbolCount];

            for (i = 0; i < symbolCount; ++i) {
                huffValues[tableIndex][i] = input[inputPos + i];
            }

            inputPos += symbolCount;
            inputLeft -= symbolCount;
            length -= symbolCount;
            // First 256 entries hold code lengths (9 = not in table), the next 256 the symbols.
            huffFastLookup[tableIndex] = new byte[512];

            // Lengths 1..8 are filled in below. Any 8-bit prefix not filled keeps 9, which sends
            // decoding to the bit-by-bit path.
            for (i = 0; i < 256; ++i) {
                huffFastLookup[tableIndex][i] = 9;
            }

            codeIndex = 0;
            // Every 8-bit value that starts with a short code maps to that code. A length-2 code
            // 01 fills indices 64..127 with length 2 and its symbol in the upper half.
            for (i = 1; i <= 8; ++i) {
                for (int n = 0; n < counts[i - 1]; ++n) {
                    int prefix = codes[codeIndex] << 8 - i;

                    for (int suffix = 0; suffix < 1 << 8 - i; ++suffix) {
                        huffFastLookup[tableIndex][prefix | suffix] = (byte) i;
                        huffFastLookup[tableIndex][256 + (prefix | suffix)] = huffValues[tableIndex][codeIndex];
                    }

                    ++codeIndex;
                }
            }
        }

        return 0;
    }

    /**
     * Points every component at DC table 0 and AC table 4 until a scan header selects others, and
     * resets predictors and bits.
     */
    private void initHuffmanSelectors() {
        for (int i = 0; i < 3; ++i) {
            huffmanSelectors[i * 2] = 0;
            huffmanSelectors[i * 2 + 1] = 4;
        }

        resetDecoderState();
    }

    /**
     * Clears DC predictors and drops all buffered bits. It is needed at each scan start and after
     * each restart interval.
     */
    private void resetDecoderState() {
        for (int i = 0; i < 3; ++i) {
            dcPredictors[i] = 0;
        }

        bitBuffer = 0;
        bitCount = 0;
    }

    /**
     * Reads one block's DC difference and AC run/size pairs into coefficients, indexed by zig-zag
     * position. Returns 0, -1 for bad data or a missing table, or -2 when bits run out. On -2 the
     * input position and bit buffer are restored to their entry values, and dcPredictors is
     * written only on success, so a retry starts from identical state.
     */
    private int decodeBlock(int component, short[] coefficients) {
        // Saved so the block can be decoded again once more input has arrived.
        int savedLeft = inputLeft;
        int savedBuffer = bitBuffer;
        int savedCount = bitCount;

        int table;
        if (huffValues[table = huffmanSelectors[component * 2]] == null) {
            return -1;
        }

        int size;
        if ((size = decodeHuffmanFast(table)) < 0) {
            // Input only moved forward, by savedLeft - inputLeft bytes, so this puts inputPos back
            // where the block started.
            inputPos -= savedLeft - inputLeft;
            inputLeft = savedLeft;
            bitBuffer = savedBuffer;
            bitCount = savedCount;
            return size;
        }

        int bits;
        if ((bits = readBits(size)) < 0) {
            inputPos -= savedLeft - inputLeft;
            inputLeft = savedLeft;
            bitBuffer = savedBuffer;
            bitCount = savedCount;
            return bits;
        }

        // The DC symbol is a bit count. A count of 0 reads no bits, and extendSign(0, 0) returns
        // 0, so the predictor value is used unchanged.
        coefficients[0] = (short) ((bits = extendSign(size, bits)) + dcPredictors[component]);

        if (huffValues[table = huffmanSelectors[component * 2 + 1]] == null) {
            return -1;
        }

        for (int k = 1; k < 64; ++k) {
            int symbol;
            if ((symbol = decodeHuffmanFast(table)) < 0) {
                inputPos -= savedLeft - inputLeft;
                inputLeft = savedLeft;
                bitBuffer = savedBuffer;
                bitCount = savedCount;
                return symbol;
            }

            // The high nibble is the number of zero coefficients to skip and the low nibble is the
            // bit size of the next value.
            int acSize = symbol & 15;
            int run = symbol >> 4;

            // Size 0 with run 0 ends the block early. Run 15 skips 16 slots, 15 here and one from
            // the loop step. Any other run with size 0 is an error.
            if (acSize == 0) {
                if (run != 15) {
                    if (run > 0) {
                        return -1;
                    }

                    dcPredictors[component] = coefficients[0];
                    return 0;
                }

                k += run;
            } else {
                int value;
                if ((value = readBits(acSize)) < 0) {
                    inputPos -= savedLeft - inputLeft;
                    inputLeft = savedLeft;
                    bitBuffer = savedBuffer;
                    bitCount = savedCount;
                    return value;
                }

                // A run that passes the last slot is clamped into it, which keeps the array index
                // in range.
                if ((k += run) >= 64) {
                    k = 63;
                }

                coefficients[k] = (short) extendSign(acSize, value);
            }
        }

        dcPredictors[component] = coefficients[0];
        return 0;
    }

    /**
     * Takes count bits from the top of the buffer, refilling first if needed. Returns -2 when the
     * input or a marker leaves too few bits. Count 0 always returns 0 without touching the buffer.
     */
    private int readBits(int count) {
        if (count == 0) {
            return 0;
        }

        if (bitCount < count) {
            fillBitBuffer();

            if (bitCount < count) {
                return -2;
            }
        }

        // With the buffer starting 101 and count 3, the value is 5. The buffer is then shifted so
        // the next bit is at the top again.
        int value = bitBuffer >>> 32 - count;
        bitBuffer <<= count;
        bitCount -= count;
        return value;
    }

    /**
     * Converts a size-bit magnitude into a signed value. Size 3: value 2 is below 4, so it becomes
     * 2 - 8 + 1 = -5, while value 5 stays 5.
     */
    private static int extendSign(int size, int value) {
        return value < 1 << size - 1 ? value + (-1 << size) + 1 : value;
    }

    /**
     * Decodes one symbol using the 8-bit lookup table when at least 8 bits are buffered.
     * Otherwise, for example near a marker or the end of input, it reads bit by bit so that short
     * codes can still be decoded.
     */
    private int decodeHuffmanFast(int table) {
        if (bitCount < 8) {
            fillBitBuffer();

            if (bitCount < 8) {
                return decodeHuffmanSlow(table, 1);
            }
        }

        // Looks up the next 8 bits. Only the code's real length is removed from the buffer, and
        // the rest stay for the next read.
        int peek = bitBuffer >>> 24;
        byte length;

        if ((length = huffFastLookup[table][peek]) <= 8) {
            bitBuffer <<= length;
            bitCount -= length;
            return huffFastLookup[table][256 + peek] & 255;
        } else {
            // Lookup length 9 means the code is longer than 8 bits, so the slow path starts
            // directly at length 9.
            return decodeHuffmanSlow(table, 9);
        }
    }

    /**
     * Reads startLength bits, then adds one bit at a time until the code is no larger than the
     * maximum for its length. A length with no codes has max -1, so every code moves past it.
     * Returns -1 if no length up to 16 matches, and passes through -2 from readBits.
     */
    private int decodeHuffmanSlow(int table, int startLength) {
        int lengthIndex = startLength - 1;
        int code;
        if ((code = readBits(startLength)) < 0) {
            return code;
        }

        int bit;
        for (; lengthIndex < 16 && code > huffMaxCode[table][lengthIndex]; code |= bit) {
            ++lengthIndex;

            if ((bit = readBits(1)) < 0) {
                return bit;
            }

            code <<= 1;
        }

        if (lengthIndex >= 16) {
            return -1;
        }

        // Codes of one length are consecutive, so the symbol index is that length's first index
        // plus the distance from its smallest code. With first index 3, min 4 and code 6, the
        // index is 5.
        int valueIndex = huffValueIndex[table][lengthIndex] + (code - huffMinCode[table][lengthIndex]);
        return huffValues[table][valueIndex] & 255;
    }

    /**
     * Appends bytes under the bits already held until more than 24 bits are buffered or input
     * ends.
     */
    private void fillBitBuffer() {
        while (bitCount <= 24 && inputLeft > 0) {
            int value;
            // A 0xFF followed by 0x00 is data. Any other byte after 0xFF is a marker, and filling
            // stops before it so entropy decoding never reads into a marker. A 0xFF that is the
            // last available byte also waits, since its next byte is unknown.
            if ((value = input[inputPos] & 255) == 255) {
                if (inputLeft < 2 || input[inputPos + 1] != 0) {
                    break;
                }

                // Skip the stuffed zero byte after 0xFF.
                ++inputPos;
                --inputLeft;
            }

            ++inputPos;
            --inputLeft;
            // The new byte goes directly under the bitCount bits already held. With 5 bits held it
            // is shifted by 19.
            bitBuffer |= value << 24 - bitCount;
            bitCount += 8;
        }
    }

    /**
     * Reads all tables of a quantization segment, starting at its marker. It has the same -2, -1
     * and 0 contract as readHuffmanTables. Each value is stored pre-multiplied by idctScale at the
     * position zigzagOrder maps to it.
     */
    private int readQuantTables() {
        if (inputLeft < 4) {
            return -2;
        }

        int length = (input[inputPos + 2] & 255) << 8 | input[inputPos + 3] & 255;

        if (inputLeft < length + 2) {
            return -2;
        }

        inputPos += 4;
        inputLeft -= 4;

        for (length -= 2; length > 0; ) {
            int tableIndex;
            if (length < 65) {
                return -1;
            }

            // The precision nibble must be 0 for 8-bit values or 1 for 16-bit values.
            if ((input[inputPos] & 240) != 0
                    && (input[inputPos] & 240) != 16) {
                return -1;
            }

            boolean sixteenBit;
            // A 16-bit table needs 1 + 128 bytes, and an 8-bit table needs 1 + 64.
            if ((sixteenBit = (input[inputPos] & 240) != 0) && length < 129) {
                return -1;
            }

            if ((tableIndex = input[inputPos] & 15) >= 4) {
                return -1;
            }

            ++inputPos;
            --inputLeft;
            --length;
            // A later table with the same id replaces the earlier one for every block decoded
            // after it.
            quantTables[tableIndex] = new int[64];
            int i;
            int position;
            if (sixteenBit) {
                for (i = 0; i < 64; ++i) {
                    position = zigzagOrder[i];
                    // 16-bit values are big-endian pairs, read at twice the mapped position.
                    quantTables[tableIndex][i] = ((input[inputPos + position * 2] & 255) << 8
                            | input[inputPos + position * 2 + 1] & 255)
                            * idctScale[i];
                }

                inputPos += 128;
                inputLeft -= 128;
                length -= 128;
            } else {
                for (i = 0; i < 64; ++i) {
                    position = zigzagOrder[i];
                    quantTables[tableIndex][i] = (input[inputPos + position] & 255) * idctScale[i];
                }

                inputPos += 64;
                inputLeft -= 64;
                length -= 64;
            }
        }

        return 0;
    }

    /**
     * Approximates value*factor/2048. Eleven low bits are dropped before multiplying (8 from
     * value, 3 from factor), which keeps the product within int range. For example,
     * fixedMultiply(4096, 2896) = 16 * 362 = 5792.
     */
    private static int fixedMultiply(int value, int factor) {
        return (value >> 8) * (factor >> 3);
    }

    /**
     * Dequantizes one block and turns it into 64 samples through fixed-point passes. Row
     * butterflies come first, then column butterflies, then fixed rotations on chosen cells, and
     * then a final butterfly pass over rows and another over columns. The results go through
     * clampTable into eight output rows of eight bytes, stride bytes apart.
     */
    private void idctBlock(int component, short[] coefficients, byte[] output, int outPos,
            int stride) {
        int[] block = new int[64];

        int i;
        for (i = 0; i < 64; i += 8) {
            // The first cell of each row is always dequantized. The other seven are multiplied
            // only when the row has a non-zero value.
            block[i] = coefficients[zigzagOrder[i]] * quantTables[quantSelectors[component]][i];
            block[i + 1] = coefficients[zigzagOrder[i + 1]];
            block[i + 2] = coefficients[zigzagOrder[i + 2]];
            block[i + 3] = coefficients[zigzagOrder[i + 3]];
            block[i + 4] = coefficients[zigzagOrder[i + 4]];
            block[i + 5] = coefficients[zigzagOrder[i + 5]];
            block[i + 6] = coefficients[zigzagOrder[i + 6]];
            block[i + 7] = coefficients[zigzagOrder[i + 7]];

            // If all seven are zero, their products and butterfly sums are zero too, so skipping
            // them leaves the same result.
            if (block[i + 1] != 0 || block[i + 2] != 0 || block[i + 3] != 0 || block[i + 4] != 0
                    || block[i + 5] != 0 || block[i + 6] != 0 || block[i + 7] != 0) {
                block[i + 1] *= quantTables[quantSelectors[component]][i + 1];
                block[i + 2] *= quantTables[quantSelectors[component]][i + 2];
                block[i + 3] *= quantTables[quantSelectors[component]][i + 3];
                block[i + 4] *= quantTables[quantSelectors[component]][i + 4];
                block[i + 5] *= quantTables[quantSelectors[component]][i + 5];
                block[i + 6] *= quantTables[quantSelectors[component]][i + 6];
                block[i + 7] *= quantTables[quantSelectors[component]][i + 7];
                int sum17 = block[i + 1] + block[i + 7];
                int sum35 = block[i + 3] + block[i + 5];
                int diff17 = block[i + 1] - block[i + 7];
                block[i + 1] = block[i + 4];
                block[i + 4] = block[i + 5] - block[i + 3];
                block[i + 3] = block[i + 2] + block[i + 6];
                block[i + 2] = block[i + 2] - block[i + 6];
                block[i + 5] = sum17 - sum35;
                block[i + 6] = diff17;
                block[i + 7] = sum17 + sum35;
            }
        }

        // A column with all seven lower cells at zero is skipped for the same reason.
        for (i = 0; i < 8; ++i) {
            if (block[i + 8] != 0 || block[i + 16] != 0 || block[i + 24] != 0
                    || block[i + 32] != 0 || block[i + 40] != 0 || block[i + 48] != 0
                    || block[i + 56] != 0) {
                int sum17 = block[i + 8] + block[i + 56];
                int sum35 = block[i + 24] + block[i + 40];
                int diff17 = block[i + 8] - block[i + 56];
                block[i + 8] = block[i + 32];
                block[i + 32] = block[i + 40] - block[i + 24];
                block[i + 24] = block[i + 16] + block[i + 48];
                block[i + 16] = block[i + 16] - block[i + 48];
                block[i + 40] = sum17 - sum35;
                block[i + 48] = diff17;
                block[i + 56] = sum17 + sum35;
            }
        }

        // Fixed-constant rotations applied to chosen cells. A shared term is computed once from
        // each cell pair that needs it.
        int shared = fixedMultiply(block[4] + block[6], 1567);
        block[2] = fixedMultiply(block[2], 2896);
        block[4] = -fixedMultiply(block[4], 2217) - shared;
        block[5] = fixedMultiply(block[5], 2896);
        block[6] = fixedMultiply(block[6], 5352) - shared;
        shared = fixedMultiply(block[12] + block[14], 1567);
        block[10] = fixedMultiply(block[10], 2896);
        block[12] = -fixedMultiply(block[12], 2217) - shared;
        block[13] = fixedMultiply(block[13], 2896);
        block[14] = fixedMultiply(block[14], 5352) - shared;
        shared = fixedMultiply(block[28] + block[30], 1567);
        block[26] = fixedMultiply(block[26], 2896);
        block[28] = -fixedMultiply(block[28], 2217) - shared;
        block[29] = fixedMultiply(block[29], 2896);
        block[30] = fixedMultiply(block[30], 5352) - shared;
        shared = fixedMultiply(block[60] + block[62], 1567);
        block[58] = fixedMultiply(block[58], 2896);
        block[60] = -fixedMultiply(block[60], 2217) - shared;
        block[61] = fixedMultiply(block[61], 2896);
        block[62] = fixedMultiply(block[62], 5352) - shared;
        shared = fixedMultiply(block[20] + block[22], 2217);
        block[16] = fixedMultiply(block[16], 2896);
        block[17] = fixedMultiply(block[17], 2896);
        block[18] <<= 1;
        block[19] = fixedMultiply(block[19], 2896);
        block[20] = -fixedMultiply(block[20], 3135) - shared;
        block[21] <<= 1;
        block[22] = fixedMultiply(block[22], 7568) - shared;
        block[23] = fixedMultiply(block[23], 2896);
        shared = fixedMultiply(block[44] + block[46], 2217);
        block[40] = fixedMultiply(block[40], 2896);
        block[41] = fixedMultiply(block[41], 2896);
        block[42] <<= 1;
        block[43] = fixedMultiply(block[43], 2896);
        block[44] = -fixedMultiply(block[44], 3135) - shared;
        block[45] <<= 1;
        block[46] = fixedMultiply(block[46], 7568) - shared;
        block[47] = fixedMultiply(block[47], 2896);
        shared = block[32];
        block[32] = -fixedMultiply(shared, 3784) - fixedMultiply(block[48], 1567);
        block[48] = -fixedMultiply(shared, 1567) + fixedMultiply(block[48], 3784);

        // With cells 33..39 all zero, this computes exactly what the else branch would, but
        // without the multiplies by zero.
        if (block[33] == 0 && block[34] == 0 && block[35] == 0 && block[36] == 0 && block[37] == 0 && block[38] == 0 && block[39] == 0) {
            block[33] = -fixedMultiply(block[49], 1567);
            block[49] = fixedMultiply(block[49], 3784);
            block[34] = -fixedMultiply(block[50], 2217);
            block[50] = fixedMultiply(block[50], 5352);
            block[35] = -fixedMultiply(block[51], 1567);
            block[51] = fixedMultiply(block[51], 3784);
            block[37] = -fixedMultiply(block[53], 2217);
            block[53] = fixedMultiply(block[53], 5352);
            block[39] = -fixedMultiply(block[55], 1567);
            block[55] = fixedMultiply(block[55], 3784);
            int scaledSum = fixedMultiply(-block[54] + block[52], 2896);
            int scaledDiff = fixedMultiply(-block[54] - block[52], 2896);
            int doubledSum = block[54] << 1;
            int doubledDiff = -block[52] << 1;
            block[36] = scaledSum + doubledSum;
            block[38] = scaledDiff - doubledDiff;
            block[52] = scaledDiff + doubledDiff;
            block[54] = -scaledSum + doubledSum;
        } else {
            shared = block[33];
            block[33] = -fixedMultiply(shared, 3784) - fixedMultiply(block[49], 1567);
            block[49] = -fixedMultiply(shared, 1567) + fixedMultiply(block[49], 3784);
            shared = block[34];
            block[34] = -fixedMultiply(shared, 5352) - fixedMultiply(block[50], 2217);
            block[50] = -fixedMultiply(shared, 2217) + fixedMultiply(block[50], 5352);
            shared = block[35];
            block[35] = -fixedMultiply(shared, 3784) - fixedMultiply(block[51], 1567);
            block[51] = -fixedMultiply(shared, 1567) + fixedMultiply(block[51], 3784);
            shared = block[37];
            block[37] = -fixedMultiply(shared, 5352) - fixedMultiply(block[53], 2217);
            block[53] = -fixedMultiply(shared, 2217) + fixedMultiply(block[53], 5352);
            shared = block[39];
            block[39] = -fixedMultiply(shared, 3784) - fixedMultiply(block[55], 1567);
            block[55] = -fixedMultiply(shared, 1567) + fixedMultiply(block[55], 3784);
            int diff = block[36] - block[54];
            int sum = block[38] + block[52];
            int scaledSum = fixedMultiply(diff + sum, 2896);
            int scaledDiff = fixedMultiply(diff - sum, 2896);
            int doubledSum = block[36] + block[54] << 1;
            int doubledDiff = block[38] - block[52] << 1;
            block[36] = scaledSum + doubledSum;
            block[38] = scaledDiff - doubledDiff;
            block[52] = scaledDiff + doubledDiff;
            block[54] = -scaledSum + doubledSum;
        }

        // The final row pass combines sums and differences into the eight outputs of each row, in
        // place.
        for (i = 0; i < 64; i += 8) {
            int last = block[i + 7];
            int temp = block[i + 6] - block[i + 7];
            int odd = temp - block[i + 5];
            int oddDiff = temp;
            int diffA = block[i + 0] - block[i + 1];
            int diffB = diffA;
            temp = block[i + 2] - block[i + 3];
            diffA += temp;
            diffB -= temp;
            int sumA = block[i + 0] + block[i + 1];
            int sumB = sumA;
            sumA += block[i + 3];
            sumB -= block[i + 3];
            int mid = block[i + 4] - odd;
            block[i + 0] = sumA + last;
            block[i + 1] = diffA + oddDiff;
            block[i + 2] = diffB - odd;
            block[i + 3] = sumB - mid;
            block[i + 4] = sumB + mid;
            block[i + 5] = diffB + odd;
            block[i + 6] = diffA - oddDiff;
            block[i + 7] = sumA - last;
        }

        // The same combination is applied down each column, leaving values scaled by 2048.
        for (i = 0; i < 8; ++i) {
            int last = block[i + 56];
            int temp = block[i + 48] - block[i + 56];
            int odd = temp - block[i + 40];
            int oddDiff = temp;
            int diffA = block[i + 0] - block[i + 8];
            int diffB = diffA;
            temp = block[i + 16] - block[i + 24];
            diffA += temp;
            diffB -= temp;
            int sumA = block[i + 0] + block[i + 8];
            int sumB = sumA;
            sumA += block[i + 24];
            sumB -= block[i + 24];
            int mid = block[i + 32] - odd;
            block[i + 0] = sumA + last;
            block[i + 8] = diffA + oddDiff;
            block[i + 16] = diffB - odd;
            block[i + 24] = sumB - mid;
            block[i + 32] = sumB + mid;
            block[i + 40] = diffB + odd;
            block[i + 48] = diffA - oddDiff;
            block[i + 56] = sumA - last;
        }

        // Each value is shifted down 11 bits, moved up by 128 and given the 256 table bias. A cell
        // of 20480 reads clampTable[10 + 128 + 256] = clampTable[394].
        for (i = 0; i < 64; i += 8) {
            output[outPos] = (byte) clampTable[(block[i] >> 11) + 128 + 256];
            output[outPos + 1] = (byte) clampTable[(block[i + 1] >> 11) + 128 + 256];
            output[outPos + 2] = (byte) clampTable[(block[i + 2] >> 11) + 128 + 256];
            output[outPos + 3] = (byte) clampTable[(block[i + 3] >> 11) + 128 + 256];
            output[outPos + 4] = (byte) clampTable[(block[i + 4] >> 11) + 128 + 256];
            output[outPos + 5] = (byte) clampTable[(block[i + 5] >> 11) + 128 + 256];
            output[outPos + 6] = (byte) clampTable[(block[i + 6] >> 11) + 128 + 256];
            output[outPos + 7] = (byte) clampTable[(block[i + 7] >> 11) + 128 + 256];
            outPos += stride;
        }
    }
    
    static {
        // Runs the external class-load call, then leaves every shared table null until the first
        // constructor loads them.
        CalraRel.classLoaded("j");
        clampTable = null;
        crRedTable = null;
        cbBlueTable = null;
        zigzagOrder = null;
        idctScale = null;
    }

    /**
     * Repeats the static initializer on demand. The next constructed decoder reloads all shared
     * tables from the resource.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("j");
        clampTable = null;
        crRedTable = null;
        cbBlueTable = null;
        zigzagOrder = null;
        idctScale = null;
    }
    
    /**
     * Drops the shared tables without the class-load call. Existing instances read these static
     * fields when decoding, so they need a later constructor call to reload them before decoding
     * again.
     */
    public static void staticSuperCleaningRoutine() {
        clampTable = null;
        crRedTable = null;
        cbBlueTable = null;
        zigzagOrder = null;
        idctScale = null;
    }

}
