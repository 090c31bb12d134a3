/*
 * Stand-in for the game's ranking server, which can't be had: run it with `java stubs/RankServer.java`.
 * It listens on the loopback address only, port 30803, and keeps the players in memory: name -> four
 * scores, 0 meaning none yet. Packets are framed as GameSocket frames them: a little-endian short with
 * the whole packet's length, then the payload; a request starts with its short id and the 12-byte name.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class RankServer implements Runnable
{
    public static final int PORT = 30803;

    private static Vector names = new Vector();
    private static Hashtable scores = new Hashtable();

    private Socket client;

    public RankServer( Socket client )
    {
        this.client = client;
    }

    public static void main( String[] args ) throws Exception
    {
        ServerSocket server = new ServerSocket( PORT, 50, InetAddress.getLoopbackAddress() );
        System.out.println( "RankServer on " + server.getLocalSocketAddress() );
        while( true )
            new Thread( new RankServer( server.accept() ) ).start();
    }

    public void run()
    {
        try
        {
            DataInputStream in = new DataInputStream( client.getInputStream() );
            OutputStream out = client.getOutputStream();
            while( true )
            {
                int len = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
                byte[] packet = new byte[len - 2];
                in.readFully( packet );
                out.write( answer( packet ) );
                out.flush();
            }
        }
        catch( EOFException e )
        {
        }
        catch( Exception e )
        {
            System.out.println( e );
        }
        try
        {
            client.close();
        }
        catch( Exception e )
        {
        }
    }

    private static int intAt( byte[] b, int i )
    {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
    }

    private static void writeInt( ByteArrayOutputStream out, int v )
    {
        out.write( v );
        out.write( v >> 8 );
        out.write( v >> 16 );
        out.write( v >> 24 );
    }

    // the players with a score in category k, fewest strokes first
    private static Vector ranked( int k )
    {
        Vector list = new Vector();
        for( int i = 0 ; i < names.size() ; i++ )
        {
            int s = ((int[])scores.get( names.elementAt( i ) ))[k];
            if( s == 0 )
                continue;
            int at = list.size();
            while( at > 0 && ((int[])scores.get( list.elementAt( at - 1 ) ))[k] > s )
                at--;
            list.insertElementAt( names.elementAt( i ), at );
        }
        return list;
    }

    static synchronized byte[] answer( byte[] request )
    {
        int id = (request[0] & 0xFF) | (request[1] & 0xFF) << 8;
        String name = new String( request, 2, 12 ).trim();
        int[] known = (int[])scores.get( name );
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write( id );
        body.write( id >> 8 );
        if( id == 1536 && known == null )
        {
            names.addElement( name );
            scores.put( name, new int[4] );
            body.write( 1 );
        }
        else if( id == 1536 )
            body.write( -7 );
        else if( id == 1538 )
        {
            for( int k = 0 ; known != null && k < 4 ; k++ )
                known[k] = intAt( request, 14 + k * 4 );
            body.write( known != null ? 1 : 0 );
        }
        else if( id == 1540 )
        {
            Vector[] lists = new Vector[4];
            for( int k = 0 ; k < 4 ; k++ )
                lists[k] = ranked( k );
            int rows = Math.min( 10, names.size() );
            body.write( 1 );
            body.write( rows );
            for( int j = 0 ; j < rows ; j++ )
            {
                for( int k = 0 ; k < 4 ; k++ )
                {
                    String n = j < lists[k].size() ? (String)lists[k].elementAt( j ) : "";
                    byte[] field = new byte[12];
                    System.arraycopy( n.getBytes(), 0, field, 0, Math.min( 12, n.length() ) );
                    body.write( field, 0, 12 );
                    writeInt( body, n.length() > 0 ? ((int[])scores.get( n ))[k] : 0 );
                }
            }
            for( int k = 0 ; k < 4 ; k++ )
                writeInt( body, lists[k].size() );
            for( int k = 0 ; k < 4 ; k++ )
                writeInt( body, lists[k].indexOf( name ) + 1 );
        }
        else
            body.write( 0 );
        byte[] payload = body.toByteArray();
        byte[] packet = new byte[payload.length + 2];
        packet[0] = (byte)packet.length;
        packet[1] = (byte)(packet.length >> 8);
        System.arraycopy( payload, 0, packet, 2, payload.length );
        return packet;
    }
}
