/*
 * Builds a fixed in-memory table of 23 City entries when the class is first loaded; each City
 * holds an ordered list of Area entries that pair a display name with a three-digit code string. A
 * static initializer fills the shared list, and the three static accessors only read it. Callers
 * ask for the count, walk indices with getCity, or turn a four-digit city code into an index with
 * getCityIndex and then fetch by that index. Because the initializer runs before any static method
 * can execute, callers never see a partly filled table. Nothing shown here adds or removes cities
 * after the initializer finishes.
 */
package com.dornetor.sdk.pgbase.data.zone;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance state, because every member is static. The class works as a lookup table reached
 * through its static methods, and creating an instance gives access to nothing extra.
 */
public class Zone {
    /**
     * Shared list of cities in insertion order; a city's position here is the index that getCity
     * expects and getCityIndex returns. The list itself is private and never returned, so outside
     * code cannot add or remove cities. It can only reach the City objects handed out by getCity.
     */
    private static List<City> CityList = new ArrayList<City>();

    static {
        // One reusable variable for the city being built: each block creates a new City, adds its
        // areas, then appends it to CityList. Each append must happen before the variable is
        // reassigned, or the previous city would never reach the list.
        City city;
        
        // Codes run from "0001" to "0023" in the same order the cities are appended, so a city's
        // index equals its code's number minus one. For example, "0001" lands at index 0 and
        // "0023" at index 22. Inserting or reordering a block shifts the index of every later
        // city, which breaks any caller that kept an index instead of a code.
        city=new City("基隆市","0001");
        city.addArea(new Area("仁愛區","200"));
        city.addArea(new Area("信義區","201"));
        city.addArea(new Area("中正區","202"));
        city.addArea(new Area("中山區","203"));
        city.addArea(new Area("安樂區","204"));
        city.addArea(new Area("暖暖區","205"));
        city.addArea(new Area("七堵區","206"));
        // Seven addArea calls precede this append, so this city enters the list holding seven Area
        // entries, in the order they were written.
        CityList.add(city);

        city=new City("台北市","0002");
        // Area names repeat across cities: 中正區 appears here with "100" and in the previous city
        // with "202". An area name alone therefore does not identify an area; the owning city or
        // the code string is needed to tell them apart.
        city.addArea(new Area("中正區","100"));
        city.addArea(new Area("大同區","103"));
        city.addArea(new Area("中山區","104"));
        city.addArea(new Area("松山區","105"));
        city.addArea(new Area("大安區","106"));
        city.addArea(new Area("萬華區","108"));
        city.addArea(new Area("信義區","110"));
        city.addArea(new Area("士林區","111"));
        city.addArea(new Area("北投區","112"));
        city.addArea(new Area("內湖區","114"));
        city.addArea(new Area("南港區","115"));
        city.addArea(new Area("文山區","116"));
        // Area codes in this block skip values ("100", "103", "104"), so an area's code cannot be
        // derived from its position in the city's list, and the reverse also fails.
        CityList.add(city);

        city=new City("新北市","0003");
        city.addArea(new Area("萬里區","207"));
        city.addArea(new Area("金山區","208"));
        city.addArea(new Area("板橋區","220"));
        city.addArea(new Area("汐止區","221"));
        city.addArea(new Area("深坑區","222"));
        city.addArea(new Area("石碇區","223"));
        city.addArea(new Area("瑞芳區","224"));
        city.addArea(new Area("平溪區","226"));
        city.addArea(new Area("雙溪區","227"));
        city.addArea(new Area("貢寮區","228"));
        city.addArea(new Area("新店區","231"));
        city.addArea(new Area("坪林區","232"));
        city.addArea(new Area("烏來區","233"));
        city.addArea(new Area("永和區","234"));
        city.addArea(new Area("中和區","235"));
        city.addArea(new Area("土城區","236"));
        city.addArea(new Area("三峽區","237"));
        city.addArea(new Area("樹林區","238"));
        city.addArea(new Area("鶯歌區","239"));
        city.addArea(new Area("三重區","241"));
        city.addArea(new Area("新莊區","242"));
        city.addArea(new Area("泰山區","243"));
        city.addArea(new Area("林口區","244"));
        city.addArea(new Area("蘆洲區","247"));
        city.addArea(new Area("五股區","248"));
        city.addArea(new Area("八里區","249"));
        city.addArea(new Area("淡水區","251"));
        city.addArea(new Area("三芝區","252"));
        city.addArea(new Area("石門區","253"));
        CityList.add(city);

        // The Area names in this city end in 市, 鎮 or 鄉 rather than 區. Nothing in this class
        // depends on that suffix; names are stored as given.
        city=new City("桃園縣","0004");
        city.addArea(new Area("中壢市","320"));
        city.addArea(new Area("平鎮市","324"));
        city.addArea(new Area("龍潭鄉","325"));
        city.addArea(new Area("楊梅鎮","326"));
        city.addArea(new Area("新屋鄉","327"));
        city.addArea(new Area("觀音鄉","328"));
        city.addArea(new Area("桃園市","330"));
        city.addArea(new Area("龜山鄉","333"));
        city.addArea(new Area("八德市","334"));
        city.addArea(new Area("大溪鎮","335"));
        city.addArea(new Area("復興鄉","336"));
        city.addArea(new Area("大園鄉","337"));
        city.addArea(new Area("蘆竹鄉","338"));
        CityList.add(city);

        city=new City("新竹縣","0005");
        city.addArea(new Area("竹北市","302"));
        city.addArea(new Area("湖口鄉","303"));
        city.addArea(new Area("新豐鄉","304"));
        city.addArea(new Area("新埔鎮","305"));
        city.addArea(new Area("關西鎮","306"));
        city.addArea(new Area("芎林鄉","307"));
        city.addArea(new Area("寶山鄉","308"));
        city.addArea(new Area("竹東鎮","310"));
        city.addArea(new Area("五峰鄉","311"));
        city.addArea(new Area("橫山鄉","312"));
        city.addArea(new Area("尖石鄉","313"));
        city.addArea(new Area("北埔鄉","314"));
        city.addArea(new Area("峨眉鄉","315"));
        CityList.add(city);


        // This city has a single Area whose name is the same as the city's own. A list of its
        // areas shows one entry repeating the city name, and city "0012" follows the same pattern.
        city=new City("新竹市","0006");
        city.addArea(new Area("新竹市","300"));
        CityList.add(city);


        city=new City("苗栗縣","0007");
        city.addArea(new Area("竹南鎮","350"));
        city.addArea(new Area("頭份鎮","351"));
        city.addArea(new Area("三灣鄉","352"));
        city.addArea(new Area("南庄鄉","353"));
        city.addArea(new Area("獅潭鄉","354"));
        city.addArea(new Area("後龍鎮","356"));
        city.addArea(new Area("通霄鎮","357"));
        city.addArea(new Area("苑裡鎮","358"));
        city.addArea(new Area("苗栗市","360"));
        city.addArea(new Area("造橋鄉","361"));
        city.addArea(new Area("頭屋鄉","362"));
        city.addArea(new Area("公館鄉","363"));
        city.addArea(new Area("大湖鄉","364"));
        city.addArea(new Area("泰安鄉","365"));
        city.addArea(new Area("銅鑼鄉","366"));
        city.addArea(new Area("三義鄉","367"));
        city.addArea(new Area("西湖鄉","368"));
        city.addArea(new Area("卓蘭鎮","369"));
        CityList.add(city);

        city=new City("台中市","0008");
        city.addArea(new Area("中區","400"));
        city.addArea(new Area("東區","401"));
        city.addArea(new Area("南區","402"));
        city.addArea(new Area("西區","403"));
        city.addArea(new Area("北區","404"));
        city.addArea(new Area("北屯區","406"));
        city.addArea(new Area("西屯區","407"));
        city.addArea(new Area("南屯區","408"));
        city.addArea(new Area("太平區","411"));
        city.addArea(new Area("大里區","412"));
        city.addArea(new Area("霧峰區","413"));
        city.addArea(new Area("烏日區","414"));
        city.addArea(new Area("豐原區","420"));
        city.addArea(new Area("后里區","421"));
        city.addArea(new Area("石岡區","422"));
        city.addArea(new Area("東勢區","423"));
        city.addArea(new Area("和平區","424"));
        city.addArea(new Area("新社區","426"));
        city.addArea(new Area("潭子區","427"));
        city.addArea(new Area("大雅區","428"));
        city.addArea(new Area("神岡區","429"));
        city.addArea(new Area("大肚區","432"));
        city.addArea(new Area("沙鹿區","433"));
        city.addArea(new Area("龍井區","434"));
        city.addArea(new Area("梧棲區","435"));
        city.addArea(new Area("清水區","436"));
        city.addArea(new Area("大甲區","437"));
        city.addArea(new Area("外埔區","438"));
        city.addArea(new Area("大安區","439"));
        CityList.add(city);

        city=new City("彰化縣","0009");
        city.addArea(new Area("彰化市","500"));
        city.addArea(new Area("芬園鄉","502"));
        city.addArea(new Area("花壇鄉","503"));
        city.addArea(new Area("秀水鄉","504"));
        city.addArea(new Area("鹿港鎮","505"));
        city.addArea(new Area("福興鄉","506"));
        city.addArea(new Area("線西鄉","507"));
        city.addArea(new Area("和美鎮","508"));
        city.addArea(new Area("伸港鄉","509"));
        city.addArea(new Area("員林鎮","510"));
        city.addArea(new Area("社頭鄉","511"));
        city.addArea(new Area("永靖鄉","512"));
        city.addArea(new Area("埔心鄉","513"));
        city.addArea(new Area("溪湖鎮","514"));
        city.addArea(new Area("大村鄉","515"));
        city.addArea(new Area("埔鹽鄉","516"));
        city.addArea(new Area("田中鎮","520"));
        city.addArea(new Area("北斗鎮","521"));
        city.addArea(new Area("田尾鄉","522"));
        city.addArea(new Area("埤頭鄉","523"));
        city.addArea(new Area("溪州鄉","524"));
        city.addArea(new Area("竹塘鄉","525"));
        city.addArea(new Area("二林鎮","526"));
        city.addArea(new Area("大城鄉","527"));
        city.addArea(new Area("芳苑鄉","528"));
        city.addArea(new Area("二水鄉","530"));
        CityList.add(city);

        city=new City("雲林縣","0010");
        city.addArea(new Area("斗南鎮","630"));
        city.addArea(new Area("大埤鄉","631"));
        city.addArea(new Area("虎尾鎮","632"));
        city.addArea(new Area("土庫鎮","633"));
        city.addArea(new Area("褒忠鄉","634"));
        city.addArea(new Area("東勢鄉","635"));
        city.addArea(new Area("台西鄉","636"));
        city.addArea(new Area("崙背鄉","637"));
        city.addArea(new Area("麥寮鄉","638"));
        city.addArea(new Area("斗六市","640"));
        city.addArea(new Area("林內鄉","643"));
        city.addArea(new Area("古坑鄉","646"));
        city.addArea(new Area("莿桐鄉","647"));
        city.addArea(new Area("西螺鎮","648"));
        city.addArea(new Area("二崙鄉","649"));
        city.addArea(new Area("北港鎮","651"));
        city.addArea(new Area("水林鄉","652"));
        city.addArea(new Area("口湖鄉","653"));
        city.addArea(new Area("四湖鄉","654"));
        city.addArea(new Area("元長鄉","655"));
        CityList.add(city);

        city=new City("嘉義縣","0011");
        city.addArea(new Area("番路鄉","602"));
        city.addArea(new Area("梅山鄉","603"));
        city.addArea(new Area("竹崎鄉","604"));
        city.addArea(new Area("阿里山鄉","605"));
        city.addArea(new Area("中埔鄉","606"));
        city.addArea(new Area("大埔鄉","607"));
        city.addArea(new Area("水上鄉","608"));
        city.addArea(new Area("鹿草鄉","611"));
        city.addArea(new Area("太保市","612"));
        city.addArea(new Area("朴子市","613"));
        city.addArea(new Area("東石鄉","614"));
        city.addArea(new Area("六腳鄉","615"));
        city.addArea(new Area("新港鄉","616"));
        city.addArea(new Area("民雄鄉","621"));
        city.addArea(new Area("大林鎮","622"));
        city.addArea(new Area("溪口鄉","623"));
        city.addArea(new Area("義竹鄉","624"));
        city.addArea(new Area("布袋鎮","625"));
        CityList.add(city);

        // Like "0006", this city has one Area named after itself, with code "600". By the
        // numbering rule it sits at index 11.
        city=new City("嘉義市","0012");
        city.addArea(new Area("嘉義市","600"));
        CityList.add(city);

        city=new City("南投縣","0013");
        city.addArea(new Area("南投市","540"));
        city.addArea(new Area("中寮鄉","541"));
        city.addArea(new Area("草屯鎮","542"));
        city.addArea(new Area("國姓鄉","544"));
        city.addArea(new Area("埔里鎮","545"));
        city.addArea(new Area("仁愛鄉","546"));
        city.addArea(new Area("名間鄉","551"));
        city.addArea(new Area("集集鎮","552"));
        city.addArea(new Area("水里鄉","553"));
        city.addArea(new Area("魚池鄉","555"));
        city.addArea(new Area("信義鄉","556"));
        city.addArea(new Area("竹山鎮","557"));
        city.addArea(new Area("鹿谷鄉","558"));
        CityList.add(city);

        city=new City("台南市","0014");
        city.addArea(new Area("中西區","700"));
        city.addArea(new Area("東區","701"));
        city.addArea(new Area("南區","702"));
        city.addArea(new Area("北區","704"));
        city.addArea(new Area("安平區","708"));
        city.addArea(new Area("安南區","709"));
        city.addArea(new Area("永康區","710"));
        city.addArea(new Area("歸仁區","711"));
        city.addArea(new Area("新化區","712"));
        city.addArea(new Area("左鎮區","713"));
        city.addArea(new Area("玉井區","714"));
        city.addArea(new Area("楠西區","715"));
        city.addArea(new Area("南化區","716"));
        city.addArea(new Area("仁德區","717"));
        city.addArea(new Area("關廟區","718"));
        city.addArea(new Area("龍崎區","719"));
        city.addArea(new Area("官田區","720"));
        city.addArea(new Area("麻豆區","721"));
        city.addArea(new Area("佳里區","722"));
        city.addArea(new Area("西港區","723"));
        city.addArea(new Area("七股區","724"));
        city.addArea(new Area("將軍區","725"));
        city.addArea(new Area("學甲區","726"));
        city.addArea(new Area("北門區","727"));
        city.addArea(new Area("新營區","730"));
        city.addArea(new Area("後壁區","731"));
        city.addArea(new Area("白河區","732"));
        city.addArea(new Area("東山區","733"));
        city.addArea(new Area("六甲區","734"));
        city.addArea(new Area("下營區","735"));
        city.addArea(new Area("柳營區","736"));
        city.addArea(new Area("鹽水區","737"));
        city.addArea(new Area("善化區","741"));
        city.addArea(new Area("大內區","742"));
        city.addArea(new Area("山上區","743"));
        city.addArea(new Area("新市區","744"));
        city.addArea(new Area("安定區","745"));
        CityList.add(city);

        // At 38 entries, this is the longest area list in the table; the other lists range from 1
        // to 37 entries.
        city=new City("高雄市","0015");
        city.addArea(new Area("新興區","800"));
        city.addArea(new Area("前金區","801"));
        city.addArea(new Area("苓雅區","802"));
        city.addArea(new Area("鹽埕區","803"));
        city.addArea(new Area("鼓山區","804"));
        city.addArea(new Area("旗津區","805"));
        city.addArea(new Area("前鎮區","806"));
        city.addArea(new Area("三民區","807"));
        city.addArea(new Area("楠梓區","811"));
        city.addArea(new Area("小港區","812"));
        city.addArea(new Area("左營區","813"));
        city.addArea(new Area("仁武區","814"));
        city.addArea(new Area("大社區","815"));
        city.addArea(new Area("岡山區","820"));
        city.addArea(new Area("路竹區","821"));
        city.addArea(new Area("阿蓮區","822"));
        city.addArea(new Area("田寮區","823"));
        city.addArea(new Area("燕巢區","824"));
        city.addArea(new Area("橋頭區","825"));
        city.addArea(new Area("梓官區","826"));
        city.addArea(new Area("彌陀區","827"));
        city.addArea(new Area("永安區","828"));
        city.addArea(new Area("湖內區","829"));
        city.addArea(new Area("鳳山區","830"));
        city.addArea(new Area("大寮區","831"));
        city.addArea(new Area("林園區","832"));
        city.addArea(new Area("鳥松區","833"));
        city.addArea(new Area("大樹區","840"));
        city.addArea(new Area("旗山區","842"));
        city.addArea(new Area("美濃區","843"));
        city.addArea(new Area("六龜區","844"));
        city.addArea(new Area("內門區","845"));
        city.addArea(new Area("杉林區","846"));
        city.addArea(new Area("甲仙區","847"));
        city.addArea(new Area("桃源區","848"));
        city.addArea(new Area("那瑪夏區","849"));
        city.addArea(new Area("茂林區","851"));
        city.addArea(new Area("茄萣區","852"));
        CityList.add(city);

        city=new City("屏東縣","0016");
        city.addArea(new Area("屏東市","900"));
        city.addArea(new Area("三地門鄉","901"));
        city.addArea(new Area("霧台鄉","902"));
        city.addArea(new Area("瑪家鄉","903"));
        city.addArea(new Area("九如鄉","904"));
        city.addArea(new Area("里港鄉","905"));
        city.addArea(new Area("高樹鄉","906"));
        city.addArea(new Area("鹽埔鄉","907"));
        city.addArea(new Area("長治鄉","908"));
        city.addArea(new Area("麟洛鄉","909"));
        city.addArea(new Area("竹田鄉","911"));
        city.addArea(new Area("內埔鄉","912"));
        city.addArea(new Area("萬丹鄉","913"));
        city.addArea(new Area("潮州鎮","920"));
        city.addArea(new Area("泰武鄉","921"));
        city.addArea(new Area("來義鄉","922"));
        city.addArea(new Area("萬巒鄉","923"));
        city.addArea(new Area("崁頂鄉","924"));
        city.addArea(new Area("新埤鄉","925"));
        city.addArea(new Area("南州鄉","926"));
        city.addArea(new Area("林邊鄉","927"));
        city.addArea(new Area("東港鎮","928"));
        city.addArea(new Area("琉球鄉","929"));
        city.addArea(new Area("佳冬鄉","931"));
        city.addArea(new Area("新園鄉","932"));
        city.addArea(new Area("枋寮鄉","940"));
        city.addArea(new Area("枋山鄉","941"));
        city.addArea(new Area("春日鄉","942"));
        city.addArea(new Area("獅子鄉","943"));
        city.addArea(new Area("車城鄉","944"));
        city.addArea(new Area("牡丹鄉","945"));
        city.addArea(new Area("恆春鎮","946"));
        city.addArea(new Area("滿州鄉","947"));
        CityList.add(city);

        city=new City("宜蘭縣","0017");
        city.addArea(new Area("宜蘭市","260"));
        city.addArea(new Area("頭城鎮","261"));
        city.addArea(new Area("礁溪鄉","262"));
        city.addArea(new Area("壯圍鄉","263"));
        city.addArea(new Area("員山鄉","264"));
        city.addArea(new Area("羅東鎮","265"));
        city.addArea(new Area("三星鄉","266"));
        city.addArea(new Area("大同鄉","267"));
        city.addArea(new Area("五結鄉","268"));
        city.addArea(new Area("冬山鄉","269"));
        city.addArea(new Area("蘇澳鎮","270"));
        city.addArea(new Area("南澳鄉","272"));
        city.addArea(new Area("釣魚台","290"));
        CityList.add(city);

        city=new City("花蓮縣","0018");
        city.addArea(new Area("花蓮市","970"));
        city.addArea(new Area("新城鄉","971"));
        city.addArea(new Area("秀林鄉","972"));
        city.addArea(new Area("吉安鄉","973"));
        city.addArea(new Area("壽豐鄉","974"));
        city.addArea(new Area("鳳林鎮","975"));
        city.addArea(new Area("光復鄉","976"));
        city.addArea(new Area("豐濱鄉","977"));
        city.addArea(new Area("瑞穗鄉","978"));
        city.addArea(new Area("萬榮鄉","979"));
        city.addArea(new Area("玉里鎮","981"));
        city.addArea(new Area("卓溪鄉","982"));
        city.addArea(new Area("富里鄉","983"));
        CityList.add(city);

        city=new City("台東縣","0019");
        city.addArea(new Area("台東市","950"));
        city.addArea(new Area("綠島鄉","951"));
        city.addArea(new Area("蘭嶼鄉","952"));
        city.addArea(new Area("延平鄉","953"));
        city.addArea(new Area("卑南鄉","954"));
        city.addArea(new Area("鹿野鄉","955"));
        city.addArea(new Area("關山鎮","956"));
        city.addArea(new Area("海端鄉","957"));
        city.addArea(new Area("池上鄉","958"));
        city.addArea(new Area("東河鄉","959"));
        city.addArea(new Area("成功鎮","961"));
        city.addArea(new Area("長濱鄉","962"));
        city.addArea(new Area("太麻里鄉","963"));
        city.addArea(new Area("金峰鄉","964"));
        city.addArea(new Area("大武鄉","965"));
        city.addArea(new Area("達仁鄉","966"));
        CityList.add(city);

        city=new City("連江縣","0020");
        city.addArea(new Area("南竿鄉","209"));
        city.addArea(new Area("北竿鄉","210"));
        city.addArea(new Area("莒光鄉","211"));
        city.addArea(new Area("東引鄉","212"));
        CityList.add(city);

        city=new City("澎湖縣","0021");
        city.addArea(new Area("馬公市","880"));
        city.addArea(new Area("西嶼鄉","881"));
        city.addArea(new Area("望安鄉","882"));
        city.addArea(new Area("七美鄉","883"));
        city.addArea(new Area("白沙鄉","884"));
        city.addArea(new Area("湖西鄉","885"));
        CityList.add(city);
        // The City is created here, and its areas follow after the blank lines. Those blank lines
        // split nothing: all six areas below still belong to city "0022".
        city=new City("金門縣","0022");


        city.addArea(new Area("金沙鎮","890"));
        city.addArea(new Area("金湖鎮","891"));
        city.addArea(new Area("金寧鄉","892"));
        city.addArea(new Area("金城鎮","893"));
        city.addArea(new Area("烈嶼鄉","894"));
        city.addArea(new Area("烏坵鄉","896"));
        CityList.add(city);

        // This is the last block, so this city sits at index 22, the last valid index for getCity.
        // getCityCount reports 23 only after this append has run.
        city=new City("南海島","0023");
        // These two codes, "817" and "819", fall between codes used under "0015" ("815" and
        // "820"). Code ranges therefore do not map to cities. An Area belongs to whichever City it
        // was added to.
        city.addArea(new Area("東沙群島","817"));
        city.addArea(new Area("南沙群島","819"));
        CityList.add(city);
    }

    /**
     * Returns the number of cities, which is 23 once the initializer has run. Valid arguments for
     * getCity run from 0 through this value minus one.
     */
    public static int getCityCount() {
        return CityList.size();
    }

    /**
     * Returns the City stored at position idx. Every caller gets that same object, not a copy, so
     * changes made through it are seen by all later callers. An index below 0, or equal to or
     * above getCityCount(), makes ArrayList.get throw IndexOutOfBoundsException rather than return
     * null.
     */
    public static City getCity(int idx) {
        return CityList.get(idx);
    }

    /**
     * Maps a four-digit city code to its list position with a linear scan in insertion order,
     * returning the first match. With 23 entries, the scan makes at most 23 comparisons. The usual
     * pattern is getCity(getCityIndex(code)), which needs a check for -1 in between, because
     * getCity(-1) throws.
     */
    public static int getCityIndex(String code) {
        for (int i = 0; i < CityList.size(); i++) {
            City city = CityList.get(i);
            // Matching is an exact string comparison, so "3" or "0003 " with a trailing space does
            // not find "0003"; only the zero-padded four-character form matches. For example,
            // "0015" matches when i is 14. equals is called on the stored code, not on the
            // argument.
            if (city.getCode().equals(code))
                return i;
        }
        // Reached only when no city has the given code, for example "0024" or "0000". Callers must
        // test for -1 before passing the result to getCity.
        return (-1);
    }
}
