/*
 * Holds fixed almanac tables (stems, branches, zodiac, proverbs, luck patterns, mansions, gods,
 * branch orderings) plus helpers that index into them. ganZhi, branchOf and spiritDirection turn
 * an integer into table text by modulo and use entry 0 for negative input. findSuitAvoid derives
 * two keys from a month and day and reads at most one daily_suit_avoid row through the app
 * database, or returns null.
 */
package app.almanac

import android.arch.persistence.room.RoomSQLiteQuery
import app.db.suitavoid.DailySuitAvoid
import app.db.suitavoid.DailySuitAvoidDaoImpl
import com.dordenia.database.internal.AppDatabase

object AlmanacData {
    @JvmField
    val heavenlyStems = arrayOf("甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸")
    @JvmField
    val earthlyBranches = arrayOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
    @JvmField
    val zodiacAnimals = arrayOf("鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪")
    @JvmField
    val directions = arrayOf("南", "东", "北", "西", "南", "东", "北", "西", "南", "东", "北", "西")
    @JvmField
    val stemProverbs = arrayOf(
        "甲不开仓财物耗散", "乙不栽植千株不长", "丙不修灶必见灾殃", "丁不剃头头必生疮",
        "戊不受田田主不祥", "己不破券二比并亡", "庚不经络织机虚张", "辛不合酱主人不尝",
        "壬不汲水更难提防", "癸不词讼理弱敌强"
    )
    @JvmField
    val branchProverbs = arrayOf(
        "子不问卜自惹祸殃", "丑不冠带主不还乡", "寅不祭祀神鬼不尝", "卯不穿井水泉不香",
        "辰不哭泣必主重丧", "巳不远行财物伏藏", "午不苫盖屋主更张", "未不服药毒气入肠",
        "申不安床鬼祟入房", "酉不会客醉坐颠狂", "戌不吃犬作怪上床", "亥不嫁娶不利新郎"
    )
    /**
     * Sixty strings of twelve characters each, one character per slot.
     */
    @JvmField
    val luckPatterns = arrayOf(
        "吉吉凶吉凶凶吉凶吉吉凶凶", "吉吉凶凶吉吉凶吉凶凶吉凶", "凶凶吉凶吉吉凶凶吉吉凶吉",
        "吉吉凶吉凶凶吉凶吉吉凶凶", "吉吉凶凶吉吉凶吉凶凶吉凶", "凶凶吉凶吉吉凶吉吉吉凶吉",
        "凶凶吉吉凶吉凶凶吉凶吉吉", "吉凶吉吉凶凶吉吉凶吉凶凶", "凶吉凶凶吉凶吉凶凶凶吉吉",
        "凶凶吉吉凶吉凶凶吉凶吉吉", "吉凶吉吉凶凶吉吉凶吉凶凶", "凶吉凶凶吉凶吉凶凶凶吉吉",
        "吉吉凶吉凶凶吉凶吉吉凶凶", "吉吉凶凶吉吉凶吉凶凶吉凶", "凶凶吉凶吉吉凶凶吉吉凶吉",
        "吉吉凶吉凶凶吉凶吉凶凶凶", "吉吉凶凶吉吉凶吉凶凶吉凶", "凶凶吉凶吉吉凶凶吉吉凶吉",
        "凶凶吉吉凶吉凶凶吉凶吉吉", "吉凶吉吉凶凶吉吉凶吉凶凶", "凶吉凶凶吉凶吉吉凶凶吉吉",
        "凶凶吉吉凶吉凶凶吉凶吉吉", "吉凶吉吉凶凶吉吉凶吉凶凶", "凶吉凶凶吉凶吉吉凶凶吉吉",
        "吉吉凶吉凶凶吉凶吉吉凶凶", "吉吉凶凶吉吉凶吉凶凶吉凶", "凶凶吉凶吉吉凶凶吉吉凶吉",
        "吉吉凶吉凶凶吉凶吉吉凶凶", "吉吉凶凶吉吉凶吉凶凶吉凶", "凶凶吉凶吉吉凶凶吉吉凶吉",
        "凶凶吉吉凶吉凶凶吉凶吉凶", "吉凶吉吉凶凶吉吉凶吉凶凶", "凶吉凶凶吉凶吉吉凶凶吉吉",
        "凶凶吉吉凶吉凶凶吉凶吉吉", "吉凶吉吉凶凶吉吉凶吉凶凶", "凶吉凶凶吉凶吉吉凶凶吉吉",
        "吉吉凶吉凶凶吉凶吉吉凶凶", "吉吉凶凶吉吉凶吉凶凶吉凶", "凶凶吉凶吉吉凶凶凶吉凶吉",
        "吉吉凶吉凶凶吉凶吉吉凶凶", "吉吉凶凶吉吉吉吉凶凶吉凶", "凶凶吉凶吉吉凶凶吉吉凶吉",
        "凶凶吉吉凶吉凶凶吉凶吉吉", "吉凶吉吉凶凶吉吉凶吉凶凶", "凶吉凶凶吉凶吉吉凶凶吉凶",
        "凶凶吉吉凶吉凶凶吉凶吉吉", "吉凶吉吉凶凶吉吉凶吉凶凶", "凶吉凶凶吉凶吉凶凶凶吉吉",
        "吉吉凶吉凶凶吉凶吉吉凶凶", "吉吉凶凶吉吉凶吉凶凶吉凶", "凶凶吉凶吉吉凶凶吉吉凶吉",
        "吉吉凶吉凶凶吉凶吉吉凶凶", "吉吉凶凶吉吉凶吉凶凶吉凶", "凶凶吉凶吉吉凶凶吉吉凶吉",
        "凶凶吉吉凶吉凶凶吉凶吉吉", "吉凶吉吉凶凶吉凶凶吉凶凶", "凶吉凶凶吉凶吉吉凶凶吉吉",
        "凶凶吉吉凶吉凶凶吉凶吉吉", "吉凶吉吉凶凶吉吉凶吉凶凶", "凶吉凶凶吉凶吉吉凶凶吉吉"
    )
    @JvmField
    val dwellingSpots = arrayOf("占门", "碓磨", "厨灶", "仓库", "房床")
    @JvmField
    val kitchenSpots = arrayOf("碓", "厕", "炉", "门", "栖", "床")
    /**
     * Thirty entries.
     */
    @JvmField
    val naYinElements = arrayOf(
        "海中", "炉中", "大林", "路旁", "剑锋", "山头", "涧下", "城头", "白蜡", "杨柳",
        "井泉", "屋上", "霹雳", "松柏", "长流", "沙石", "山下", "平地", "壁上", "金箔",
        "覆灯", "天河", "大驿", "钗钏", "桑拓", "大溪", "沙中", "天上", "石榴", "大海"
    )
    @JvmField
    val fiveElements = arrayOf("土", "木", "金", "水", "火")
    /**
     * Each entry is a direction and a name, then a hyphen and a one-character verdict, so callers
     * can split on "-".
     */
    @JvmField
    val twentyEightMansions = arrayOf(
        "东方角木蛟-吉", "东方亢金龙-凶", "东方氐土貉-凶", "东方房日兔-吉", "东方心月狐-凶", "东方尾火虎-吉", "东方箕水豹-吉",
        "北方斗木獬-吉", "北方牛金牛-凶", "北方女土蝠-凶", "北方虚日鼠-凶", "北方危月燕-凶", "北方室火猪-吉", "北方壁水貐-吉",
        "西方奎木狼-凶", "西方娄金狗-吉", "西方胃土雉-吉", "西方昴日鸡-凶", "西方毕月乌-吉", "西方觜火猴-凶", "西方参水猿-凶",
        "南方井木犴-吉", "南方鬼金羊-凶", "南方柳土獐-凶", "南方星日马-凶", "南方张月鹿-吉", "南方翼火蛇-凶", "南方轸水蚓-吉"
    )
    @JvmField
    val directionNames = arrayOf("东北", "正西", "正北", "正东", "正南")
    @JvmField
    val directionNamesAlt = arrayOf("东北", "西北", "西南", "正南", "东南")
    /**
     * Ten entries, the same count as heavenlyStems.
     */
    @JvmField
    val directionCodes = arrayOf("东南", "东南", "正东", "正东", "正北", "正南", "西南", "西南", "西北", "正西")
    @JvmField
    val twelveGods = arrayOf("青龙", "明堂", "金匮", "天德", "玉堂", "司命", "天刑", "朱雀", "白虎", "天牢", "玄武", "勾陈")
    /**
     * branchOrderA through branchOrderG each list all twelve earthlyBranches once, in a different
     * order.
     */
    @JvmField
    val branchOrderA = arrayOf("寅", "申", "卯", "酉", "辰", "戌", "巳", "亥", "午", "子", "未", "丑")
    @JvmField
    val branchOrderB = arrayOf("子", "丑", "辰", "巳", "未", "戌", "寅", "卯", "午", "申", "酉", "亥")
    @JvmField
    val branchOrderC = arrayOf("寅", "卯", "午", "未", "酉", "子", "辰", "巳", "申", "戌", "亥", "丑")
    @JvmField
    val branchOrderD = arrayOf("辰", "巳", "申", "酉", "亥", "寅", "午", "未", "戌", "子", "丑", "卯")
    @JvmField
    val branchOrderE = arrayOf("午", "未", "戌", "亥", "丑", "辰", "申", "酉", "子", "寅", "卯", "巳")
    @JvmField
    val branchOrderF = arrayOf("申", "酉", "子", "丑", "卯", "午", "戌", "亥", "寅", "辰", "巳", "未")
    @JvmField
    val branchOrderG = arrayOf("戌", "亥", "寅", "卯", "巳", "申", "子", "丑", "辰", "午", "未", "酉")

    /**
     * Stems and branches advance on the same index, so pairs repeat every 60: index 12 gives
     * stems[2] + branches[0], "丙子"; any negative index gives "甲子".
     */
    fun ganZhi(index: Int): String =
        if (index < 0) heavenlyStems[0] + earthlyBranches[0]
        else heavenlyStems[index % heavenlyStems.size] + earthlyBranches[index % earthlyBranches.size]

    /**
     * Negative input gives the first branch; otherwise wraps every 12, so 14 gives "寅".
     */
    fun branchOf(index: Int): String =
        if (index < 0) earthlyBranches[0]
        else earthlyBranches[index % earthlyBranches.size]

    /**
     * directions has twelve entries that repeat a four-step cycle, so branch 5 gives "煞东", the
     * same as branch 1.
     */
    fun spiritDirection(branch: Int): String {
        val idx = if (branch < 0) 0 else branch
        return "煞" + directions[idx % directions.size]
    }

    // Runs the daily_suit_avoid lookup directly on the DAO's database
    fun findSuitAvoid(month: Int, day: Int): DailySuitAvoid? {
        // Both keys come from the arguments; month 5, day 20 gives jx = (20 - 3) % 12 = 5 and gz =
        // 20 % 60 = 20.
        val jx = (day - (month - 2) % 12) % 12
        val gz = day % 60
        val sql = "SELECT * FROM daily_suit_avoid WHERE jx=? AND gz=?"
        // The cast gives access to the DAO's underlying database, so the query runs outside the
        // DAO's own methods.
        val dao = AppDatabase.instance().dailySuitAvoidDao() as DailySuitAvoidDaoImpl
        // acquire takes a pooled query sized for two arguments; it must be paired with the release
        // in the finally block.
        val statement = RoomSQLiteQuery.acquire(sql, 2)
        statement.bindLong(1, jx.toLong())
        statement.bindLong(2, gz.toLong())
        val cursor = dao.__db.query(statement)
        try {
            // Column indexes are resolved before moving the cursor; a missing column throws here,
            // and the finally block still closes the cursor and releases the statement.
            val jxIdx = cursor.getColumnIndexOrThrow("jx")
            val gzIdx = cursor.getColumnIndexOrThrow("gz")
            val yiIdx = cursor.getColumnIndexOrThrow("yi")
            val jiIdx = cursor.getColumnIndexOrThrow("ji")
            // Only the first matching row is read; any further rows are ignored, and an empty
            // result yields null.
            return if (cursor.moveToFirst()) DailySuitAvoid(cursor.getInt(jxIdx), cursor.getInt(gzIdx), cursor.getString(yiIdx), cursor.getString(jiIdx)) else null
        } finally {
            cursor.close()
            statement.release()
        }
    }
}
