import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * MIDlet资源读取工具类
 * 核心用途：读取jar包内资源文件的二进制数据
 */
public class ResourceReader {

    //最后一次读取的字节数；用于监控/调试读取进度
    public static int		 lastReadCount;

    //共享字符串缓冲：
    //特点：静态全局共享、延迟初始化、复用机制（避免重复创建对象、优化设备内存）；
    private static StringBuffer sharedBuffer = null;

    /**
     * 核心功能：通过资源路径，读取指定资源文件的字节数据
     * @param resPath 资源路径（对应jar包内的路径标识）
     * @return 读取到的字节数组（读取失败返回null）
     */
    public static byte[] readResource( String resPath )
    {
        try{
            //获取给定资源的输入流
            InputStream fis = resPath.getClass().getResourceAsStream(resPath);

            byte[] buffer = new byte[1024];
            int nReadCount = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            //循环读取字节：每次从输入流最多读取1024字节，直到读取完毕（nReadCount=-1）；
            //写入输出流：将读取到的字节写入内存中的ByteArrayOutputStream；
            //更新计数：记录最后一次读取的字节数到lastReadCount；
            while((nReadCount = fis.read(buffer))!=-1){
                baos.write(buffer,0,nReadCount);
                // Holds only the last chunk's size, not the total: a 2500-byte file leaves 452.
                lastReadCount = nReadCount;
            }

            //关闭流：释放资源（先关输入流，再关输出流）；
            fis.close();

            //将内存中的字节转为byte数组
            byte[] readBuffer = baos.toByteArray();
            baos.close();
            return  readBuffer;

        }catch(Exception e){
            //打印异常信息，便于调试；
            GameCore.log("GVUtil:"+e.toString());
            GameCore.log("fail to read "+resPath);
        }
        return null;
    }

    /**
     * 获取共享字符串缓冲（供外部复用）
     * @return 共享的StringBuffer实例
     */
    public static StringBuffer getSharedBuffer(){
        //如果 sharedBuffer 为空，初始化一个容量400的StringBuffer；
        if(sharedBuffer==null)
            sharedBuffer = new StringBuffer(400);
            //如果不为空，重置长度为0（不释放内存，仅清空数据，减少 GC 压力）；
        else    sharedBuffer.setLength(0);
        //返回实例：所有调用该方法的地方都能复用同一个缓冲，适配手机的低内存环境；
        return sharedBuffer;
    }

}
