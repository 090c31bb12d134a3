import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

/**
 * Every packet, sent or received, starts with a 2-byte little-endian length that counts those 2
 * bytes. All connection state is static, so every instance shares one socket.
 */
public class GameSocket {

    public boolean connect( String theName , int gc_num1 , int gc_num2 , String host , int port )
    {
        try
        {
            String socketUrl = "socket://";
            socketUrl += host;
            socketUrl += ":";
            socketUrl += port;

            mobileSocket = (StreamConnection)Connector.open(socketUrl);
            mobileReceiver = ((InputConnection) mobileSocket).openDataInputStream();
            mobileSender = ((OutputConnection) mobileSocket).openDataOutputStream();
            packetStream = new ByteArrayOutputStream();
        }
        catch( Exception e )
        {
            // Releases whatever was opened before the failure.
            disconnect();
            return false;
        }

        return true;
    }

    /**
     * Each close has its own try, so one failing stream does not keep the rest open. A stream
     * whose close throws keeps its reference. Always returns true.
     */
    public boolean disconnect()
    {
        if( mobileReceiver != null )
        {
            try
            {
                mobileReceiver.close();
                mobileReceiver = null;
            }
            catch( Exception e0 )
            {
            }
        }

        if( packetStream != null )
        {
            try
            {
                packetStream.close();
                packetStream = null;
            }
            catch( Exception e1 )
            {
            }
        }

        if( mobileSender != null )
        {
            try
            {
                mobileSender.close();
                mobileSender = null;
            }
            catch( Exception e2 )
            {
            }
        }

        if( mobileSocket != null )
        {
            try
            {
                mobileSocket.close();
                mobileSocket = null;
            }
            catch( Exception e3 )
            {
            }
        }

        System.gc();

        return true;
    }

    // Sends the name check request and returns the server's result code
    public int checkName( String name )
    {
        // Stays 0 when no reply arrives or anything throws. Otherwise it holds the signed result
        // byte, such as 1 or -7.
        int value = 0;
        try
        {
            writeShort( 1536 );
            // Names are cut or zero-padded to exactly 12 bytes.
            writeString( name, 12 );
            packetSend();

            if( recvResult() )
            {
                value = result;
            }
        }
        catch( Exception e )
        {
            value = 0;
        }

        return value;
    }

    // Sends the player's four scores; true when the server answers 1
    public boolean submitScore( String name , int firstScore , int secondScore , int thirdScore , int fourthScore )
    {
        boolean ret = false;
        try
        {
            // The body is 2 + 12 + 4 × 4 = 30 bytes, sent as 32 with the length prefix.
            writeShort( 1538 );
            writeString( name, 12 );
            writeInt( firstScore );
            writeInt( secondScore );
            writeInt( thirdScore );
            writeInt( fourthScore );
            packetSend();

            if( recvResult() && result == 1 )
            {
                ret = true;
            }
        }
        catch( Exception e )
        {
            ret = false;
        }

        return ret;
    }

    // Requests the ranking record; true when the server answers 1
    public boolean requestRanking( String name )
    {
        boolean ret = false;
        try
        {
            writeShort( 1540 );
            writeString( name, 12 );
            packetSend();

            if( recvResult() && result == 1 )
            {
                ret = true;
            }
        }
        catch( Exception e )
        {
            ret = false;
        }

        return ret;
    }

    // Waits for the input stream, then reads one length-prefixed packet into replyPacket
    private boolean recvResult()
    {
        boolean ret = false;
        try
        {
            // Polls every 200 ms until a receiver exists, then blocks on readByte until the whole
            // packet arrives.
            while( true )
            {
                if( mobileReceiver != null )
                {
                    byte[] header = new byte[1024];
                    int headerLen = 2;
                    header[0] = mobileReceiver.readByte();
                    header[1] = mobileReceiver.readByte();

                    int len = ((header[0] & 0xFF) << 0) | ((header[1] & 0xFF) << 8);

                    // The length includes its own 2 bytes, so a length of 16 leaves a 14-byte
                    // body. A length below 2 throws, which disconnects and returns false.
                    replyPacket = new byte[len - headerLen];
                    for( int i = 0 ; i < replyPacket.length ; i++ )
                    {
                        replyPacket[i] = 0;
                        header[i + 2] = mobileReceiver.readByte();
                    }

                    System.arraycopy( header, 2, replyPacket, 0, replyPacket.length );

                    // Every reply starts with a 2-byte id followed by a 1-byte result.
                    replyId = shortAt( 0 );
                    result = byteAt( 2 );
                    return true;
                }
                Thread.sleep( 200L );
            }
        }
        catch( Exception e )
        {
            ret = false;
            disconnect();
        }

        return ret;
    }

    private final byte byteAt( int idx )
    {
        // Returns the signed byte, so 0xF9 reads as -7.
        return (replyPacket[idx]);
    }

    private final short shortAt( int idx )
    {
        // Little-endian: bytes 0x00, 0x06 give 0x0600, which is 1536.
        return
                (short)(((replyPacket[idx] & 0xFF) << 0)
                        | ((replyPacket[++idx] & 0xFF) << 8));
    }

    private final int intAt( int idx )
    {
        return ((replyPacket[idx] & 0xFF) << 0)
                | ((replyPacket[++idx] & 0xFF) << 8)
                | ((replyPacket[++idx] & 0xFF) << 16)
                | ((replyPacket[++idx] & 0xFF) << 24);
    }

    private final String stringAt( int start, int len )
    {
        // trim also strips the zero bytes used as name padding.
        return new String(replyPacket, start, len).trim();
    }

    // The four totals and the entry table follow the ranking rows, whose count is at byte 3
    private void computeOffsets()
    {
        // Ranking rows start at byte 4 and are 64 bytes each. With 10 rows the four totals sit at
        // 644, 648, 652 and 656, and the entry table starts at 660.
        recordCountOffset = 3 + (1 + byteAt( 3 ) * 64);
        scoreValueOffset = recordCountOffset + 4;
        nameValueOffset = scoreValueOffset + 4;
        rankValueOffset = nameValueOffset + 4;
        entryOffset = rankValueOffset + 4;
    }

    public int getEntryAt( int idx )
    {
        computeOffsets();
        return intAt( entryOffset + idx * 4 );
    }

    public int getRecordCount()
    {
        computeOffsets();
        return intAt( recordCountOffset );
    }

    public int getScoreValue()
    {
        computeOffsets();
        return intAt( scoreValueOffset );
    }

    public int getNameValue()
    {
        computeOffsets();
        return intAt( nameValueOffset );
    }

    public int getRankValue()
    {
        computeOffsets();
        return intAt( rankValueOffset );
    }

    String getNameAt( int index, int category )
    {
        // Each row holds four 16-byte slots, one per category: a 12-byte name, then a 4-byte
        // value. Row 2, category 1 starts at 148, and its value is at 160.
        return stringAt( 4 + index * 64 + category * 16, 12 );
    }

    public int getValueAt( int index, int category )
    {
        return intAt( 4 + index * 64 + category * 16 + 12 );
    }

    public int getCount()
    {
        return byteAt( 3 );
    }

    /**
     * Little-endian, matching intAt.
     */
    public final void writeInt( int value )
    {
        packetStream.write(
                (byte)((value >>> 0) & 0xFF) );
        packetStream.write(
                (byte)((value >>> 8) & 0xFF) );
        packetStream.write(
                (byte)((value >>> 16) & 0xFF) );
        packetStream.write(
                (byte)((value >>> 24) & 0xFF) );

    }

    public void writeShort( int i )
    {
        try
        {
            packetStream.write( (byte)((i >>> 0) & 0xFF) );
            packetStream.write( (byte)((i >>> 8) & 0xFF) );
        }
        catch( Exception e )
        {
        }
    }

    public void writeString( String string, int len )
    {
        try
        {
            // A null string throws here and is swallowed, so nothing is written.
            byte buffer[] = string.getBytes();
            int n = 0;
            for(; n < len;n++)
            {
                if( n < buffer.length )
                    packetStream.write( buffer[n] );
                else
                    packetStream.write( (byte)0 );
            }

        }
        catch( Exception e )
        {
        }
    }

    private void packetSend() throws Exception
    {
        byte[] packet = packetStream.toByteArray();
        // Reset right away, so the next request starts empty even if the send fails.
        packetStream.reset();

        // checkName's 14-byte body goes out as 16 bytes, starting 0x10, 0x00. Only the low 16 bits
        // of the length are sent.
        int len = packet.length + 2;

        byte[] buffer = new byte[len];
        buffer[0] = (byte)((len >>> 0) & 0xFF);
        buffer[1] = (byte)((len >>> 8) & 0xFF);
        System.arraycopy( packet, 0, buffer, 2, packet.length );

        mobileSender.write( buffer, 0, len );
        mobileSender.flush();

        packet = null;
        buffer = null;
    }

    private static int entryOffset;
    private static int recordCountOffset;
    private static int scoreValueOffset;
    private static int nameValueOffset;
    private static int rankValueOffset;
    private static int replyId;
    public static int result;

    private static DataInputStream mobileReceiver;
    private static DataOutputStream mobileSender;
    private static StreamConnection mobileSocket;
    private static ByteArrayOutputStream packetStream;

    private static byte[] replyPacket;
}
