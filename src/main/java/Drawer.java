/*
 * Drawing helpers for MIDP Graphics, plus a loader that rebuilds images from packed resources.
 * Most shape helpers save the current colour, pick a colour through setColorIndex, draw, then
 * restore the colour, so callers' colour state survives. loadFrames reads a .pzd resource into
 * pzdData and walks it with readPos. copyChunk and writePngHeader fill the static chunk arrays and
 * pngBuffer from it, and loadFrames joins them into one PNG per frame for Image.createImage. All
 * of this scratch state is static, so two loads cannot overlap. glyphIndex and measureText map
 * characters to bitmap-font cells and widths.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Drawer {
    public static final int colorSky = rgb(0, 182, 255);
    public static final int colorIce = rgb(220, 255, 255);
    public static final int colorBlue = rgb(0, 0, 255);
    /**
     * Three packed 0xRRGGBB colours built with rgb at class load.
     */
    public static int[] palette;
    public static short mirrorX;
    public static short mirrorY;
    public static short frameCount;
    public static short frameIndex;
    public static int cachedColor;
    public static int cachedIndex;
    public static int cachedWidth;
    public static int cachedHeight;
    /**
     * Holds the name most recently passed to loadFrames.
     */
    public static String loadedName;
    public static boolean visible;
    public static boolean active;
    public static int drawCount;
    /**
     * Both byte sequences are copied unchanged into every buffer loadFrames assembles: the first
     * at its start, the second as its final 12 bytes.
     */
    static public final byte[] pngSignature;
    static public final byte[] pngIendChunk;
    private static final byte[] pngIhdrHeader;
    private static final byte[] pngIhdrFlags;
    /**
     * Scratch buffer for the frame being assembled; it is set to null after each frame.
     */
    static public byte[] pngBuffer;
    public static boolean ready;
    /**
     * Raw bytes of the resource being loaded; they are released when loadFrames returns.
     */
    public static byte[] pzdData;
    public static ByteReader reader;
    /**
     * Bits 0, 4 and 6 of the byte at offset 7 of the resource; they choose how loadFrames finds
     * the palette and transparency chunks.
     */
    public static byte paletteFlag;
    public static byte alphaFlag;
    public static byte rleFlag;
    /**
     * Complete chunks (length, type, data, CRC) copied by copyChunk or built per frame, then
     * joined in this order into pngBuffer.
     */
    public static byte[] paletteChunk;
    public static byte[] transparencyChunk;
    public static byte[] dataChunk;
    /**
     * Per-frame size read from the resource and written big-endian by writePngHeader.
     */
    public static int imageWidth;
    public static int imageHeight;
    /**
     * Four bytes taken from the resource and written unchanged as the last field of the header
     * chunk.
     */
    public static int headerCrc;
    /**
     * Cursor into pzdData. It starts at the flags byte (offset 7) and, after the shared chunks,
     * points at the frame offset table.
     */
    public static int readPos;
    /**
     * Set by every glyphIndex call: true when the character matched the base table, false when it
     * fell through to the language tables or matched nothing.
     */
    static boolean lastCharKnown;

    static {
        Drawer.palette = new int[] { rgb(31, 189, 247), rgb(178, 228, 240), rgb(26, 193, 237) };
        Drawer.mirrorX = 0;
        Drawer.mirrorY = 0;
        Drawer.frameCount = 0;
        Drawer.frameIndex = 0;
        Drawer.cachedColor = -1;
        Drawer.cachedIndex = -1;
        Drawer.cachedWidth = -1;
        Drawer.cachedHeight = -1;
        Drawer.loadedName = "";
        Drawer.visible = true;
        Drawer.active = true;
        Drawer.drawCount = 0;
        pngSignature = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 };
        pngIendChunk = new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
        // Prefix of the header chunk that writePngHeader completes with width, height, these flags
        // and headerCrc.
        pngIhdrHeader = new byte[] { 0, 0, 0, 13, 73, 72, 68, 82 };
        // These five bytes are written after width and height in every header chunk.
        pngIhdrFlags = new byte[] { 8, 3, 0, 0, 0 };
        Drawer.pngBuffer = null;
        Drawer.ready = true;
    }

    /**
     * Indices 0, 1, 2, 3 and 5 choose fixed colours. Any other value is passed to setColor as a
     * packed 0xRRGGBB colour. A packed colour that happens to equal a reserved index is read as
     * the index: rgb(0, 0, 1) == 1 draws green.
     */
    private static void setColorIndex(final Graphics g, final int colorIndex) {
        switch (colorIndex) {
            case 5: {
                g.setColor(148, 146, 173);
                break;
            }
            default: {
                g.setColor(colorIndex);
                break;
            }
            case 0: {
                g.setColor(255, 0, 0);
                break;
            }
            case 1: {
                g.setColor(0, 255, 0);
                break;
            }
            case 2: {
                g.setColor(255, 255, 255);
                break;
            }
            case 3: {
                g.setColor(0, 0, 0);
                break;
            }
        }
    }

    /**
     * Components are shifted without masking, so each must be 0 to 255 or it spills into its
     * neighbour. Example: rgb(0, 182, 255) = 182 << 8 | 255 = 46847.
     */
    public static int rgb(final int red, final int green, final int blue) {
        return red << 16 | green << 8 | blue;
    }

    /**
     * Anchor 0 is taken by MIDP as top-left, so (x, y) is the image's top-left corner. The same
     * holds for the next two helpers.
     */
    public static void drawImageAt(final Graphics g, final int x, final int y, final Image image) {
        g.drawImage(image, x, y, 0);
    }

    public static void drawImageXY(final Graphics g, final Image image, final int x, final int y) {
        g.drawImage(image, x, y, 0);
    }

    public static void drawImageFrame(final Graphics g, final Image[] frames, final int x, final int y, final int frame) {
        g.drawImage(frames[frame], x, y, 0);
    }

    /**
     * Integer division rounds the half-size down: a 5-pixel-wide image at x = 10 is drawn from x =
     * 8.
     */
    public static void drawImageCentered(final Graphics g, final Image image, final int x, final int y) {
        g.drawImage(image, x - image.getWidth() / 2, y - image.getHeight() / 2, 0);
    }

    /**
     * Shows the part of image starting at (offsetX, offsetY) inside the width by height box at (x,
     * y). The saved clip is restored afterwards, so later drawing is not limited to the box.
     */
    public static void drawImageClipped(final Graphics g, final Image image, final int x, final int y, final int width, final int height, final int offsetX, final int offsetY) {
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        // clipRect intersects with the current clip, so the box can only shrink what is visible.
        g.clipRect(x, y, width, height);
        g.drawImage(image, x - offsetX, y - offsetY, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void drawFrameRect(final Graphics g, final int x, final int y, final int width, final int height, final int colorIndex) {
        final int color = g.getColor();
        setColorIndex(g, colorIndex);
        // MIDP drawRect covers width + 1 by height + 1 pixels, so the outline is cut by one to
        // fill exactly width by height.
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(color);
    }

    public static void fillRectColor(final Graphics g, final int x, final int y, final int width, final int height, final int colorIndex) {
        final int color = g.getColor();
        setColorIndex(g, colorIndex);
        g.fillRect(x, y, width, height);
        g.setColor(color);
    }

    public static void drawLineColor(final Graphics g, final int x1, final int y1, final int x2, final int y2, final int colorIndex) {
        final int color = g.getColor();
        setColorIndex(g, colorIndex);
        g.drawLine(x1, y1, x2, y2);
        g.setColor(color);
    }

    /**
     * The line is clipped to the rectangle from (0, 0) of size areaWidth by areaHeight,
     * intersected with the current clip, which is then restored.
     */
    public static void drawLineClipped(final Graphics g, final int x1, final int y1, final int x2, final int y2, final int areaWidth, final int areaHeight, final int colorIndex) {
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        g.clipRect(0, 0, areaWidth, areaHeight);
        drawLineColor(g, x1, y1, x2, y2, colorIndex);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void readColor(final Graphics g, final int value) {
        g.getColor();
    }

    public static void placeholder(final Graphics g, final int x, final int y, final int width, final int height, final int extra) {
    }

    public static void drawLineWithRgb(final Graphics g, final int x, final int y, final int width, final int height, final int extra, final int red, final int green, final int blue) {
        g.setColor(red, green, blue);
        placeholder(g, x, y, width, height, extra);
        readColor(g, 255);
    }

    public static void fillCapsuleColor(final Graphics g, final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight, final int colorIndex) {
        final int color = g.getColor();
        setColorIndex(g, colorIndex);
        fillRoundedRect(g, x, y, width, height, arcWidth, arcHeight);
        g.setColor(color);
    }

    /**
     * The border shape is filled first and the fill shape is painted 1 pixel inside it. Reversing
     * the order would cover the fill with the border colour.
     */
    public static void fillBorderedCapsule(final Graphics g, final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight, final int fillColor, final int borderColor) {
        final int color = g.getColor();
        setColorIndex(g, borderColor);
        fillRoundedRect(g, x, y, width, height, arcWidth, arcHeight);
        setColorIndex(g, fillColor);
        fillRoundedRect(g, x + 1, y + 1, width - 2, height - 2, arcWidth, arcHeight);
        g.setColor(color);
    }

    /**
     * Same as fillBorderedCapsule with a chosen border width: inset 2 on a 20 by 10 shape leaves
     * an inner 16 by 6 fill at (x + 2, y + 2).
     */
    public static void fillBorderedCapsuleInset(final Graphics g, final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight, final int fillColor, final int borderColor, final int inset) {
        final int color = g.getColor();
        setColorIndex(g, borderColor);
        fillRoundedRect(g, x, y, width, height, arcWidth, arcHeight);
        setColorIndex(g, fillColor);
        fillRoundedRect(g, x + inset, y + inset, width - inset * 2, height - inset * 2, arcWidth, arcHeight);
        g.setColor(color);
    }

    /**
     * Draws vertical lines that shorten by 2 each step while moving left, giving a triangle whose
     * tip points left. fillColor is set directly as a packed colour. Example with size 6: lines at
     * x+6 (y..y+6), x+5 (y+1..y+5) and x+4 (y+2..y+4).
     */
    public static void fillArrowLeft(final Graphics g, final int x, final int y, final int size, final int fillColor) {
        final int color = g.getColor();
        g.setColor(fillColor);
        for (short step = 0; step * 2 < size; ++step) {
            g.drawLine(x + size - step, y + step, x + size - step, y + size - step);
        }
        g.setColor(color);
    }

    /**
     * Mirror of fillArrowLeft, with the lines moving right from x.
     */
    public static void fillArrowRight(final Graphics g, final int x, final int y, final int size, final int fillColor) {
        final int color = g.getColor();
        g.setColor(fillColor);
        for (short step = 0; step * 2 < size; ++step) {
            g.drawLine(x + step, y + step, x + step, y + size - step);
        }
        g.setColor(color);
    }

    /**
     * The corner bevel is fixed at 3 pixels. The centre band x + 3 to x + width - 3 is filled,
     * then 3 columns on each side get lines that start 3, 2 and 1 pixels in from the top and
     * bottom edges. With width under 6 the band's width is zero or less and MIDP fillRect draws
     * nothing for it.
     */
    public static void fillRoundedRect(final Graphics g, final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        final int corner = 3;
        g.fillRect(x + corner, y, width - corner * 2, height);
        for (int i = 0; i < corner; ++i) {
            g.drawLine(x + i, y + corner - i, x + i, y + height - (corner - i));
            g.drawLine(x + width - i - 1, y + corner - i, x + width - i - 1, y + height - (corner - i));
        }
    }

    /**
     * Fills a circle with colour index 3 through drawCircle.
     */
    public static void drawThickCircle(final Graphics g, final int cx, final int cy, final int radius) {
        drawCircle(g, cx, cy, radius, 3);
    }

    // Midpoint circle, filled with horizontal spans
    public static void drawCircle(final Graphics g, final int cx, final int cy, final int radius, final int colorIndex) {
        final int start = 1;
        int dy = radius;
        int decision = 1 - radius;
        int diagonalStep = -2 * radius + 5;
        int straightStep = 3;
        // A negative radius draws nothing.
        if (radius < 0) {
            return;
        }
        // Radius 0 paints the single centre pixel in colour index 3 and restores the previous
        // colour.
        if (radius == 0) {
            final int color = g.getColor();
            setColorIndex(g, 3);
            g.fillRect(cx, cy, 1, 1);
            g.setColor(color);
            return;
        }
        // The centre row spans the full diameter before the loop adds the other rows.
        drawLineColor(g, cx - radius, cy, cx + radius, cy, colorIndex);
        // For each dx up to the current dy, the decision term picks either a straight step (dy
        // kept) or a diagonal step (dy reduced by one). Trace for radius 2: decision -1 keeps dy =
        // 2 at dx = 1; at dx = 2, decision 2 lowers dy to 1; then dx = 3 exceeds dy and the loop
        // ends.
        for (int dx = start; dx <= dy; ++dx) {
            if (decision < 0) {
                decision += straightStep;
            }
            else {
                decision += diagonalStep;
                diagonalStep += 2;
                --dy;
            }
            straightStep += 2;
            diagonalStep += 2;
            // Four horizontal spans, mirrored in the octants, fill the rows at cy ± dy and cy ±
            // dx, so the disc is solid.
            drawLineColor(g, cx - dx, cy + dy, cx + dx, cy + dy, colorIndex);
            drawLineColor(g, cx - dx, cy - dy, cx + dx, cy - dy, colorIndex);
            drawLineColor(g, cx - dy, cy + dx, cx + dy, cy + dx, colorIndex);
            drawLineColor(g, cx - dy, cy - dx, cx + dy, cy - dx, colorIndex);
        }
    }

    // Midpoint ellipse in two regions, each point traced through drawFrame
    public static void drawEllipse(final Graphics g, final int cx, final int cy, final int radiusX, final int radiusY, final int fillColor) {
        // fillColor is set as a packed colour, not through setColorIndex.
        final int color = g.getColor();
        g.setColor(fillColor);
        final int a2 = radiusX * radiusX;
        final int twoA2 = a2 + a2;
        final int fourA2 = twoA2 + twoA2;
        final int b2 = radiusY * radiusY;
        final int twoB2 = b2 + b2;
        final int fourB2 = twoB2 + twoB2;
        final int twoA2Ry = radiusY * twoA2;
        final int fourSum = fourA2 + fourB2;
        // All terms are pre-scaled integers, so the loop needs only additions. Region 1 starts at
        // the top point (0, radiusY) and steps px each pass, lowering i when decision is not
        // negative.
        int decision = twoB2 + a2 - twoA2Ry;
        int limit = twoA2Ry + twoA2Ry;
        int step = -fourA2;
        final int increment = twoB2 + fourSum;
        int px = 0;
        int i = radiusY;
        // Region 1 runs while step < limit. The do-while draws at least one point even when the
        // test fails at once.
        do {
            drawFrame(g, cx, cy, px, i);
            if (decision >= 0) {
                --i;
                limit -= fourA2;
                decision -= limit;
            }
            decision += step + increment;
            step += fourB2;
            ++px;
        } while (step < limit);
        // increment - fourSum equals twoB2, so scaled is radiusX * 2 * radiusY^2, the region 2
        // counterpart of twoA2Ry.
        final int scaled = radiusX * (increment - fourSum);
        int decision2 = twoA2 + b2 - scaled;
        int limit2 = scaled + scaled;
        int step2 = -fourB2;
        final int increment2 = twoA2 + fourSum;
        int qx = radiusX;
        int j = 0;
        // Region 2 starts at the side point (radiusX, 0) and steps j each pass, lowering qx when
        // decision2 is not negative. Trace for radii 1 and 1: region 1 draws (0, 1) and ends, and
        // region 2 draws (1, 0) and ends. This gives a vertical and a horizontal 3-pixel line
        // through the centre.
        do {
            drawFrame(g, cx, cy, qx, j);
            if (decision2 >= 0) {
                --qx;
                limit2 -= fourB2;
                decision2 -= limit2;
            }
            decision2 += step2 + increment2;
            step2 += fourA2;
            ++j;
        } while (step2 < limit2);
        g.setColor(color);
    }

    /**
     * Outlines the rectangle whose corners are (cx ± dx, cy ± dy). With dx or dy equal to 0 it
     * collapses to a single line.
     */
    public static void drawFrame(final Graphics g, final int cx, final int cy, final int dx, final int dy) {
        g.drawLine(cx + dx, cy + dy, cx + dx, cy - dy);
        g.drawLine(cx + dx, cy - dy, cx - dx, cy - dy);
        g.drawLine(cx - dx, cy - dy, cx - dx, cy + dy);
        g.drawLine(cx - dx, cy + dy, cx + dx, cy + dy);
    }

    // Rebuilds every frame of a .pzd file as an in-memory PNG
    public static Image[] loadFrames(final String loadedName) {
        // readPos starts at 7, the flags byte; bytes 5 and 6 hold the frame count.
        GameCore.imagesLoaded = true;
        int paletteLength = 0;
        int paletteStart = 0;
        Drawer.readPos = 7;
        Drawer.loadedName = loadedName;
        Drawer.pzdData = ResourceReader.readResource(ResourceReader.getSharedBuffer().append(loadedName).append(".pzd").toString());
        Drawer.reader = new ByteReader(Drawer.pzdData);
        // Little-endian frame count. It sizes the result array, and a count of 0 gives an empty
        // array.
        final short frameTotal = Drawer.reader.readShort(5);
        final Image[] frames = new Image[frameTotal];
        try {
            // Only bits 0, 4 and 6 of the flags byte are used; each becomes a 0 or 1 value.
            Drawer.paletteFlag = (byte)(Drawer.pzdData[Drawer.readPos] & 0x1);
            Drawer.alphaFlag = (byte)((Drawer.pzdData[Drawer.readPos] & 0x10) >> 4);
            Drawer.rleFlag = (byte)((Drawer.pzdData[Drawer.readPos] & 0x40) >> 6);
            // When paletteFlag is set with alpha, or set without RLE, shared chunks follow the
            // flags byte. In any other case no shared chunks are read, readPos stays at 7 and the
            // offset table is read from there.
            if (Drawer.paletteFlag == 1 && (Drawer.alphaFlag == 1 || Drawer.rleFlag == 0)) {
                if (Drawer.alphaFlag == 1) {
                    // Pre-increment moves past the flags byte. The big-endian length gives the
                    // chunk size 12 + length (length, type, data and CRC), which copyChunk copies
                    // and returns so readPos lands on the next chunk.
                    paletteLength = Drawer.reader.readIntBE(++Drawer.readPos);
                    Drawer.readPos += copyChunk(Drawer.readPos, paletteLength, 1);
                    // With alpha, the palette and transparency chunks are copied once here and
                    // reused unchanged for every frame.
                    final int transparencyLength = Drawer.reader.readIntBE(Drawer.readPos);
                    Drawer.readPos += copyChunk(Drawer.readPos, transparencyLength, 2);
                }
                else {
                    // Without alpha or RLE, the shared palette is only skipped here. Its start is
                    // kept so that each frame can pick its own colours from it later. The local
                    // paletteLength keeps the palette data length, which is used later to adjust
                    // pngLength.
                    paletteStart = ++Drawer.readPos;
                    paletteLength = Drawer.reader.readIntBE(Drawer.readPos);
                    // Each skip adds 12 to the data length to cover the length, type and CRC
                    // fields.
                    Drawer.readPos += 12 + paletteLength;
                    final int skipLength = Drawer.reader.readIntBE(Drawer.readPos);
                    Drawer.readPos += 12 + skipLength;
                }
            }
        }
        catch (Exception ex) {
            // A failure here is logged and frame decoding still runs with whatever flags and
            // readPos were reached.
            GameCore.logError(new StringBuffer().append("Drawer.loadFrames(").append(loadedName).append(") EXCEPTION(1) : ").append(ex.toString()).toString());
        }
        try {
            for (int i = 0; i < frameTotal; ++i) {
                if (frames[i] == null) {
                    // Counts the bytes of the shared chunks from readPos. With alpha, readPos - 7
                    // equals 1 + palette size + transparency size. Without alpha or RLE, readPos -
                    // 20 is paletteLength + skipLength + 12, which the adjustment further down
                    // reworks.
                    final int chunksLength = (Drawer.alphaFlag != 0 || Drawer.rleFlag != 0) ? (Drawer.readPos - 7) : (Drawer.readPos - 20);
                    // The offset table at readPos holds one little-endian 4-byte offset per frame,
                    // read by index without moving readPos.
                    int offset = Drawer.reader.readInt(Drawer.readPos + i * 4);
                    // Without alpha or RLE, each frame starts with its own palette: a count byte,
                    // that many indices into the shared palette, then 4 CRC bytes and a
                    // transparency chunk.
                    if (Drawer.alphaFlag == 0 && Drawer.rleFlag == 0) {
                        int out = 8;
                        // colorCount is unsigned (0 to 255). The chunk holds 4 length bytes, 4
                        // type bytes, 3 bytes per colour and 4 CRC bytes.
                        final int colorCount = Drawer.pzdData[offset] & 0xFF;
                        (Drawer.paletteChunk = new byte[colorCount * 3 + 12])[0] = (byte)(colorCount * 3 >> 24 & 0xFF);
                        Drawer.paletteChunk[1] = (byte)(colorCount * 3 >> 16 & 0xFF);
                        Drawer.paletteChunk[2] = (byte)(colorCount * 3 >> 8 & 0xFF);
                        Drawer.paletteChunk[3] = (byte)(colorCount * 3 & 0xFF);
                        // The 4 type bytes are copied from the shared palette chunk, which starts
                        // at paletteStart.
                        System.arraycopy(Drawer.pzdData, paletteStart + 4, Drawer.paletteChunk, 4, 4);
                        // Each index chooses one 3-byte entry of the shared palette data, which
                        // begins 8 bytes into the chunk. Example: colorCount 2 with indices 5 and
                        // 0 copies bytes paletteStart+23 to +25, then +8 to +10, into an 18-byte
                        // chunk whose length field is 6.
                        for (int j = 1; j <= colorCount; ++j) {
                            final int colorIndex = Drawer.pzdData[offset + j] & 0xFF;
                            Drawer.paletteChunk[out++] = Drawer.pzdData[paletteStart + 8 + colorIndex * 3];
                            Drawer.paletteChunk[out++] = Drawer.pzdData[paletteStart + 9 + colorIndex * 3];
                            Drawer.paletteChunk[out++] = Drawer.pzdData[paletteStart + 10 + colorIndex * 3];
                        }
                        // The 4 bytes after the index list become the palette chunk's CRC as
                        // stored.
                        Drawer.paletteChunk[Drawer.paletteChunk.length - 4] = Drawer.pzdData[offset + 1 + colorCount];
                        Drawer.paletteChunk[Drawer.paletteChunk.length - 3] = Drawer.pzdData[offset + 2 + colorCount];
                        Drawer.paletteChunk[Drawer.paletteChunk.length - 2] = Drawer.pzdData[offset + 3 + colorCount];
                        Drawer.paletteChunk[Drawer.paletteChunk.length - 1] = Drawer.pzdData[offset + 4 + colorCount];
                        final int paletteEnd = offset + 4 + colorCount;
                        // The transparency chunk right after the CRC bytes is copied per frame,
                        // and offset moves past it to the width field.
                        final int chunkLength = Drawer.reader.readIntBE(paletteEnd + 1);
                        offset = paletteEnd + 1 + copyChunk(paletteEnd + 1, chunkLength, 2);
                    }
                    // Width and height are little-endian shorts; headerCrc is copied verbatim to
                    // the end of the header chunk.
                    Drawer.imageWidth = Drawer.reader.readShort(offset);
                    offset += 2;
                    Drawer.imageHeight = Drawer.reader.readShort(offset);
                    offset += 2;
                    Drawer.headerCrc = Drawer.reader.readIntBE(offset);
                    offset += 4;
                    // The frame's data chunk is copied into dataChunk, and its full size is added
                    // to the shared-chunk count.
                    int pngLength = chunksLength + copyChunk(offset, Drawer.reader.readIntBE(offset), 3);
                    if (Drawer.alphaFlag == 0 && Drawer.rleFlag == 0) {
                        // Subtracts the shared palette's data length and adds this frame's palette
                        // chunk length. The result matches the bytes actually written only when
                        // chunksLength covers what the copies need.
                        pngLength -= paletteLength - Drawer.paletteChunk.length;
                    }
                    try {
                        int pos = 0;
                        // 45 fixed bytes are added: 8 signature, 25 header chunk and 12 end chunk.
                        Drawer.pngBuffer = new byte[pngLength + 45];
                        System.arraycopy(Drawer.pngSignature, 0, Drawer.pngBuffer, pos, Drawer.pngSignature.length);
                        pos += Drawer.pngSignature.length;
                        // writePngHeader returns 25, the number of header bytes it wrote.
                        pos += writePngHeader(pos);
                        System.arraycopy(Drawer.paletteChunk, 0, Drawer.pngBuffer, pos, Drawer.paletteChunk.length);
                        System.arraycopy(Drawer.transparencyChunk, 0, Drawer.pngBuffer, pos += Drawer.paletteChunk.length, Drawer.transparencyChunk.length);
                        System.arraycopy(Drawer.dataChunk, 0, Drawer.pngBuffer, pos += Drawer.transparencyChunk.length, Drawer.dataChunk.length);
                        System.arraycopy(Drawer.pngIendChunk, 0, Drawer.pngBuffer, pos += Drawer.dataChunk.length, Drawer.pngIendChunk.length);
                        // The image length is the bytes actually written, so unused space at the
                        // end of the buffer is ignored.
                        frames[i] = Image.createImage(Drawer.pngBuffer, 0, pos + Drawer.pngIendChunk.length);
                    }
                    catch (Exception ex2) {
                        // A frame that fails to decode is printed and left null; later frames
                        // still load.
                        System.out.println(ex2);
                    }
                    Drawer.pngBuffer = null;
                    // Without alpha, the palette and transparency chunks are rebuilt per frame, so
                    // they are dropped here. With alpha, the shared copies must survive for the
                    // next frame.
                    if (Drawer.alphaFlag == 0) {
                        Drawer.paletteChunk = (Drawer.transparencyChunk = null);
                    }
                    Drawer.dataChunk = null;
                }
            }
        }
        catch (Exception ex3) {
            // An exception outside createImage ends the loop, so this frame and all later ones
            // stay null in the returned array.
            GameCore.logError(new StringBuffer().append("Drawer.loadFrames(").append(loadedName).append(") EXCEPTION(2) : ").append(ex3.toString()).toString());
        }
        // Releases the raw resource and chunk copies. pngBuffer was already cleared per frame.
        Drawer.pzdData = null;
        Drawer.paletteChunk = null;
        Drawer.transparencyChunk = null;
        Drawer.dataChunk = null;
        return frames;
    }

    /**
     * Copies the whole chunk at offset (4 length bytes, 4 type bytes, length data bytes, 4 CRC
     * bytes) into the array chosen by target: 1 palette, 2 transparency, 3 data.
     */
    private static int copyChunk(final int offset, final int length, final int target) {
        final int size = 12 + length;
        switch (target) {
            case 1: {
                Drawer.paletteChunk = new byte[size];
                System.arraycopy(Drawer.pzdData, offset, Drawer.paletteChunk, 0, size);
                break;
            }
            case 2: {
                Drawer.transparencyChunk = new byte[size];
                System.arraycopy(Drawer.pzdData, offset, Drawer.transparencyChunk, 0, size);
                break;
            }
            case 3: {
                Drawer.dataChunk = new byte[size];
                System.arraycopy(Drawer.pzdData, offset, Drawer.dataChunk, 0, size);
                break;
            }
        }
        // The size is returned even for a target outside 1 to 3, when nothing is copied, so
        // callers still advance past the chunk.
        return size;
    }

    // Writes the IHDR chunk (header, size, flags, CRC) into pngBuffer
    private static int writePngHeader(final int offset) {
        // Only the 25 bytes written are copied: 8 for the prefix, 4 each for width and height, 5
        // for the flags and 4 for headerCrc.
        final byte[] header = new byte[26];
        int pos = 0;
        System.arraycopy(Drawer.pngIhdrHeader, 0, header, pos, Drawer.pngIhdrHeader.length);
        pos += Drawer.pngIhdrHeader.length;
        // Width and height are written big-endian, whatever the byte order they were read in.
        header[pos++] = (byte)(Drawer.imageWidth >> 24 & 0xFF);
        header[pos++] = (byte)(Drawer.imageWidth >> 16 & 0xFF);
        header[pos++] = (byte)(Drawer.imageWidth >> 8 & 0xFF);
        header[pos++] = (byte)(Drawer.imageWidth & 0xFF);
        header[pos++] = (byte)(Drawer.imageHeight >> 24 & 0xFF);
        header[pos++] = (byte)(Drawer.imageHeight >> 16 & 0xFF);
        header[pos++] = (byte)(Drawer.imageHeight >> 8 & 0xFF);
        header[pos++] = (byte)(Drawer.imageHeight & 0xFF);
        System.arraycopy(Drawer.pngIhdrFlags, 0, header, pos, Drawer.pngIhdrFlags.length);
        pos += Drawer.pngIhdrFlags.length;
        header[pos++] = (byte)(Drawer.headerCrc >> 24 & 0xFF);
        header[pos++] = (byte)(Drawer.headerCrc >> 16 & 0xFF);
        header[pos++] = (byte)(Drawer.headerCrc >> 8 & 0xFF);
        header[pos++] = (byte)(Drawer.headerCrc & 0xFF);
        // Copies pos (25) bytes into pngBuffer at offset, leaving the spare last byte of header
        // unused.
        System.arraycopy(header, 0, Drawer.pngBuffer, offset, pos);
        return pos;
    }

    /**
     * Decodes every frame but returns only the first; a resource with no frames makes [0] throw
     * ArrayIndexOutOfBoundsException.
     */
    public static Image loadImage(final String s) {
        GameCore.imagesLoaded = true;
        return loadFrames(s)[0];
    }

    /**
     * A space (glyph 99) counts 3 pixels and every other character 6, so "Hi there" measures 7 * 6
     * + 3 = 45. A null string throws inside the try and yields 0.
     */
    public static int measureText(final String s) {
        try {
            final int length = s.length();
            final char[] chars = new char[length];
            s.getChars(0, length, chars, 0);
            int width = 0;
            for (int i = 0; i < length; ++i) {
                if (glyphIndex(chars[i]) == 99) {
                    width += 3;
                }
                else {
                    width += 6;
                }
            }
            return width;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * For the listed ASCII characters, the glyph is the character code minus 33: 'A' gives 32, '7'
     * gives 22, '[' gives 58. Space is the special index 99.
     */
    public static int glyphIndex(final char c) {
        int glyph = 0;
        Drawer.lastCharKnown = true;
        if (c >= 'A' && c <= 'Z') {
            glyph = 32 + (c - 'A');
        }
        else if (c >= 'a' && c <= 'z') {
            glyph = 64 + (c - 'a');
        }
        else if (c >= '0' && c <= '9') {
            glyph = 15 + (c - '0');
        }
        else if (c == '!') {
            glyph = 0;
        }
        else if (c == '\"') {
            glyph = 1;
        }
        else if (c == '#') {
            glyph = 2;
        }
        else if (c == '$') {
            glyph = 3;
        }
        else if (c == '%') {
            glyph = 4;
        }
        else if (c == '&') {
            glyph = 5;
        }
        else if (c == '\'') {
            glyph = 6;
        }
        else if (c == '(') {
            glyph = 7;
        }
        else if (c == ')') {
            glyph = 8;
        }
        else if (c == '*') {
            glyph = 9;
        }
        else if (c == '+') {
            glyph = 10;
        }
        else if (c == ',') {
            glyph = 11;
        }
        else if (c == '-') {
            glyph = 12;
        }
        else if (c == '.') {
            glyph = 13;
        }
        else if (c == '/') {
            glyph = 14;
        }
        else if (c == ':') {
            glyph = 25;
        }
        else if (c == ';') {
            glyph = 26;
        }
        else if (c == '<') {
            glyph = 27;
        }
        else if (c == '=') {
            glyph = 28;
        }
        else if (c == '>') {
            glyph = 29;
        }
        else if (c == '?') {
            glyph = 30;
        }
        else if (c == '@') {
            glyph = 31;
        }
        else if (c == '[') {
            glyph = 58;
        }
        else if (c == ']') {
            glyph = 60;
        }
        else if (c == '^') {
            glyph = 61;
        }
        else if (c == '_') {
            glyph = 62;
        }
        else if (c == '`') {
            glyph = 63;
        }
        else if (c == '{') {
            glyph = 90;
        }
        else if (c == '|') {
            glyph = 91;
        }
        else if (c == '}') {
            glyph = 92;
        }
        else if (c == '~') {
            glyph = 93;
        }
        else if (c == ' ') {
            glyph = 99;
        }
        else {
            // Characters outside the base table return an index into a separate table chosen by
            // GameCore.languageCode (1 to 4), counted from 0. Because index 0 is shared with '!',
            // callers must check lastCharKnown to tell the tables apart. A character found in no
            // table returns 0.
            Drawer.lastCharKnown = false;
            if (GameCore.languageCode == 2) {
                if (c == '\u00e4') {
                    glyph = 0;
                }
                else if (c == '\u00f6') {
                    glyph = 1;
                }
                else if (c == '\u00fc') {
                    glyph = 2;
                }
                else if (c == '\u00df') {
                    glyph = 3;
                }
                else if (c == '\u00c4') {
                    glyph = 4;
                }
                else if (c == '\u00d6') {
                    glyph = 5;
                }
                else if (c == '\u00dc') {
                    glyph = 6;
                }
            }
            if (GameCore.languageCode == 4) {
                if (c == '\u00e4') {
                    glyph = 0;
                }
                else if (c == '\u00e1') {
                    glyph = 1;
                }
                else if (c == '\u00e9') {
                    glyph = 2;
                }
                else if (c == '\u00ed') {
                    glyph = 3;
                }
                else if (c == '\u00f1') {
                    glyph = 4;
                }
                else if (c == '\u00f3') {
                    glyph = 5;
                }
                else if (c == '\u00fa') {
                    glyph = 6;
                }
                else if (c == '\u00fc') {
                    glyph = 7;
                }
                else if (c == '\u00a1') {
                    glyph = 8;
                }
                else if (c == '\u00c1') {
                    glyph = 9;
                }
                else if (c == '\u00c9') {
                    glyph = 10;
                }
                else if (c == '\u00cd') {
                    glyph = 11;
                }
                else if (c == '\u00d1') {
                    glyph = 12;
                }
                else if (c == '\u00d3') {
                    glyph = 13;
                }
                else if (c == '\u00da') {
                    glyph = 14;
                }
                else if (c == '\u00dc') {
                    glyph = 15;
                }
            }
            if (GameCore.languageCode == 1) {
                if (c == '\u00e0') {
                    glyph = 0;
                }
                else if (c == '\u00e2') {
                    glyph = 1;
                }
                else if (c == '\u00e7') {
                    glyph = 2;
                }
                else if (c == '\u00e8') {
                    glyph = 3;
                }
                else if (c == '\u00e9') {
                    glyph = 4;
                }
                else if (c == '\u00ea') {
                    glyph = 5;
                }
                else if (c == '\u00ee') {
                    glyph = 6;
                }
                else if (c == '\u00ef') {
                    glyph = 7;
                }
                else if (c == '\u00f4') {
                    glyph = 8;
                }
                else if (c == '\u00c0') {
                    glyph = 9;
                }
                else if (c == '\u00c2') {
                    glyph = 10;
                }
                else if (c == '\u00c7') {
                    glyph = 11;
                }
                else if (c == '\u00c8') {
                    glyph = 12;
                }
                else if (c == '\u00c9') {
                    glyph = 13;
                }
                else if (c == '\u00ca') {
                    glyph = 14;
                }
                else if (c == '\u00ce') {
                    glyph = 15;
                }
                else if (c == '\u00cf') {
                    glyph = 16;
                }
                else if (c == '\u00d4') {
                    glyph = 17;
                }
            }
            if (GameCore.languageCode == 3) {
                if (c == '\u00e0') {
                    glyph = 0;
                }
                else if (c == '\u00e8') {
                    glyph = 1;
                }
                else if (c == '\u00e9') {
                    glyph = 2;
                }
                else if (c == '\u00ec') {
                    glyph = 3;
                }
                else if (c == '\u00f2') {
                    glyph = 4;
                }
                else if (c == '\u00f3') {
                    glyph = 5;
                }
                else if (c == '\u00f9') {
                    glyph = 6;
                }
                else if (c == '\u00c0') {
                    glyph = 7;
                }
                else if (c == '\u00c8') {
                    glyph = 8;
                }
                else if (c == '\u00c9') {
                    glyph = 9;
                }
                else if (c == '\u00cc') {
                    glyph = 10;
                }
                else if (c == '\u00d2') {
                    glyph = 11;
                }
                else if (c == '\u00d3') {
                    glyph = 12;
                }
                else if (c == '\u00da') {
                    glyph = 13;
                }
            }
        }
        return glyph;
    }
}
