import javax.microedition.lcdui.Image;

//------------------------------------------------------------------------------------
//封装`EventData` 事件数据管理类，负责加载和存储所有游戏关卡相关的数据，包括事件文本、索引、图片资源以及各种游戏状态参数（如当前关卡、分数、时间等），供游戏核心逻辑和界面调用
public class EventData {

    public static short anchorX;
    public static short anchorY;

    public static Image images[] = null;	// 事件关联图片数组
    public static short imageIndex = 0;	// 当前显示图片索引
    public static short scrollOffset = 0;	// 列表滚动偏移量
    public String[] eventTexts;	// 全量事件文本数组
    public short[][] eventIndex;	// 事件索引表

    public static short courseNumber = 0;	// 当前关卡编号
    public static short cursorX = 0,cursorY = 0;	// 事件触发坐标

    public static short dirCode = 0;	// 指南针方向码

    public static boolean soundEnabled = true;	// 全局声音开关

    public static short strokeCount = 0;	// 当前击球杆数
    public static short clubIndex = 0;	// 当前选用球杆索引
    public static short powerLevel = 0,maxPower = 0;	// 蓄力条数值管理

    public static short windSpeed = 0;	// 当前风速

    public static boolean paused;	// 暂停标记
    
    public static short ballRadius = 0;	// 球体实际渲染半径

    // 综合时间统计
    public static long startTime = 0,lastTime = 0,elapsedTime = 0,frameTime = 0;
    public static long timeLimit = 0,nowTime = 0;
    public static short holeScore,parValue;	// 击球统计
    public static short ballState;	// 小球物理状态
    public static short playerIndex,selectedItem,hitCount,gravity,energy,playerCount,delayTicks,speedScale;	// 全局玩家配置参数

    public static int questIndex;	// 当前功能选项索引(如任务列表选项)

    public static int[] scoreTable = { 0,0,0 };	// 历史排名成绩存储
    public static int[] timeTable = { 0,0,0 };	// 达标时间存储
    
    
    public static int menuState;	// 当前菜单UI层级状态
    public static short bounceCount;	// 落地弹跳回合数
    public static short jumpHeight;	// 落地基准高度

    //加载事件文本：读取Event.txt文件并按行分割存入eventTexts数组
    //加载索引表：读取Event.idx索引文件，构建28x3的事件索引数组（eventIndex）
    public void loadEventData()
    {
        // Event.txt may hold at most 140 CR-terminated lines; a 141st line throws
        // ArrayIndexOutOfBoundsException.
        eventTexts = new String[140];
        byte data[] = GameCore.loadResource("/Event.txt");

        int i = 0;
        int j = 0;
        // 每行以CR LF结尾，遇到CR时截取一行并跳过其后的LF
        for(int l = 0; l < data.length; l++)
            if(data[l] == 13)
            {
                // Bytes after the last CR are never stored, so the file must end with CR LF. Bytes
                // are decoded with the platform default encoding.
                eventTexts[i++] = new String(data, j, l - j);
                l++;
                j = l + 1;
            }

        data = GameCore.loadResource("/Event.idx");
        // i is reused here as the byte offset into Event.idx.
        i = 0;
        // Event.idx must hold at least 28 × 3 × 2 = 168 bytes.
        eventIndex = new short[28][3];
        System.out.println("Event Index list");
        for(int i1 = 0; i1 < 28; i1++)
        {
            for(int j1 = 0; j1 < 3; j1++)
            {
                // Little-endian 16-bit value: bytes 0x34, 0x12 give 0x1234. Values above 0x7FFF
                // become negative shorts.
                eventIndex[i1][j1] = (short)((data[i] & 0xff) | ((data[i + 1] & 0xff) << 8));
                i += 2;
            }
        }
    }

    public short shotPointsFirst[][] = { { 107, 215 }, { 134, 197 }, { 170, 154 }, { 136, 130 }, { 79, 162 }, { 58, 101 }, { 112, 91 }, { 178, 73 } };
    public short shotPointsSecond[][] = { { 59, 200 }, { 128, 186 }, { 165, 155 }, { 132, 116 }, { 78, 148 }, { 73, 92 }, { 114, 75 }, { 178, 70 } };
    public short shotPointsThird[][] = { { 93, 200 }, { 150, 179 }, { 130, 148 }, { 91, 143 }, { 79, 115 }, { 76, 103 } };

    public static short defaultAngle = 88;	// 默认击球角度
    public static short viewWidth = (short)GameCore.screenWidth;	// 界面视窗宽度
    /**
     * Computed once, when the class is first initialized, from the GameCore screen size; a
     * 320-pixel-high screen gives 259.
     */
    public static short maxBallRadius = (short)(GameCore.screenHeight-61);	// 最大球体缩放半径

}
