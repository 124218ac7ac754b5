/*
 * Translates a Chinese place name into a fixed digit string kept as text, using one method made of
 * a long chain of independent equality tests against hard-coded names. The class has no fields, so
 * an instance holds no state, and one call cannot affect another; any instance can be reused or
 * shared. Control runs through every test in source order. Each match overwrites a local result,
 * and the method then returns whatever was assigned last, or the empty string when nothing
 * matched. The entries are laid out in runs of neighbouring places, for example the run headed by
 * 合肥 and the run headed by 福州.
 */
package net.belrirel.util;

/**
 * 利用城市名获取该城市的区号
 */
public class XtomGetCityCoder {

    /**
     * Looks up cityname by exact string equality, which is sensitive to case and whitespace, and
     * returns the matching digit string. It returns "" when cityname is null or not listed. There
     * is no trimming, no suffix stripping and no partial matching, so "北京" yields "010" but "北京市"
     * or " 北京" yields "". Because the result is a String, leading zeros are kept; parsing it as an
     * int would turn "010" into 10.
     */
    public String getCityCoder(String cityname) {
        // This default reaches the return only if no test below matches. The empty string, not
        // null, is therefore the not-found signal, and callers must check for it, for example with
        // isEmpty().
        String city_code = "";
        // The literal is the receiver of equals, so a null cityname compares false here and in
        // every later test, and the method returns "" instead of throwing NullPointerException.
        // Writing cityname.equals("北京") instead would throw on null input at this first test.
        if ("北京".equals(cityname)) {
            // Some values have three digits, like this one, while most have four. Code that
            // concatenates or slices the result must not assume a fixed length.
            city_code = "010";
        }
        // None of these tests is chained with else. Even after "北京" has matched above, every
        // remaining comparison still runs and simply compares false. If a name were ever listed
        // twice, the later assignment would silently win.
        if ("上海".equals(cityname)) {
            city_code = "021";
        }
        if ("天津".equals(cityname)) {
            city_code = "022";
        }
        if ("重庆".equals(cityname)) {
            city_code = "023";
        }
        // Start of the run of four-digit values headed by 合肥. For input "芜湖", the tests for 北京
        // through 合肥 all compare false, the next test sets "0553", and all later tests leave that
        // value unchanged.
        if ("合肥".equals(cityname)) {
            city_code = "0551";
        }
        if ("芜湖".equals(cityname)) {
            city_code = "0553";
        }
        if ("安庆".equals(cityname)) {
            city_code = "0556";
        }
        if ("蚌埠".equals(cityname)) {
            city_code = "0552";
        }
        if ("亳州".equals(cityname)) {
            city_code = "0558";
        }
        if ("巢湖".equals(cityname)) {
            city_code = "0565";
        }
        if ("池州".equals(cityname)) {
            city_code = "0566";
        }
        if ("滁州".equals(cityname)) {
            city_code = "0550";
        }
        if ("阜阳".equals(cityname)) {
            // Not every four-digit value begins with 0; this one begins with 1. A check that
            // expects results to match a leading-zero pattern would reject it, so treat the string
            // as given.
            city_code = "1558";
        }
        if ("黄山".equals(cityname)) {
            city_code = "0559";
        }
        if ("淮北".equals(cityname)) {
            city_code = "0561";
        }
        if ("淮南".equals(cityname)) {
            city_code = "0554";
        }
        if ("六安".equals(cityname)) {
            city_code = "0564";
        }
        if ("马鞍山".equals(cityname)) {
            city_code = "0555";
        }
        if ("宿州".equals(cityname)) {
            city_code = "0557";
        }
        if ("铜陵".equals(cityname)) {
            city_code = "0562";
        }
        if ("宣城".equals(cityname)) {
            city_code = "0563";
        }
        // Run headed by 福州. Input "厦门" fails every test in the 合肥 run, matches the next test and
        // ends with "0592".
        if ("福州".equals(cityname)) {
            city_code = "0591";
        }
        if ("厦门".equals(cityname)) {
            city_code = "0592";
        }
        if ("泉州".equals(cityname)) {
            city_code = "0595";
        }
        if ("龙岩".equals(cityname)) {
            city_code = "0597";
        }
        if ("宁德".equals(cityname)) {
            city_code = "0593";
        }
        if ("南平".equals(cityname)) {
            city_code = "0599";
        }
        if ("莆田".equals(cityname)) {
            city_code = "0594";
        }
        if ("三明".equals(cityname)) {
            city_code = "0598";
        }
        if ("漳州".equals(cityname)) {
            city_code = "0596";
        }
        // Run headed by 兰州. A new place is added as one more if block before the return. Its
        // position matters only if the same key appears twice, because then the later block
        // decides the result.
        if ("兰州".equals(cityname)) {
            city_code = "0931";
        }
        if ("白银".equals(cityname)) {
            city_code = "0943";
        }
        if ("定西".equals(cityname)) {
            city_code = "0932";
        }
        if ("金昌".equals(cityname)) {
            city_code = "0935";
        }
        if ("酒泉".equals(cityname)) {
            city_code = "0937";
        }
        if ("平凉".equals(cityname)) {
            city_code = "0933";
        }
        if ("庆阳".equals(cityname)) {
            city_code = "0934";
        }
        if ("武威".equals(cityname)) {
            // This value shares its last three digits with 金昌's "0935" above and with 陇南's "2935"
            // below. Parsed with Integer.parseInt, the three become 1935, 935 and 2935, so compare
            // the full strings to tell them apart.
            city_code = "1935";
        }
        if ("天水".equals(cityname)) {
            city_code = "0938";
        }
        if ("张掖".equals(cityname)) {
            city_code = "0936";
        }
        if ("甘南".equals(cityname)) {
            city_code = "0941";
        }
        if ("嘉峪关".equals(cityname)) {
            city_code = "1937";
        }
        if ("临夏".equals(cityname)) {
            city_code = "0930";
        }
        if ("陇南".equals(cityname)) {
            city_code = "2935";
        }
        // A three-digit value inside a run that otherwise uses four digits. String length alone
        // therefore does not show which run a result came from.
        if ("广州".equals(cityname)) {
            city_code = "020";
        }
        if ("深圳".equals(cityname)) {
            city_code = "0755";
        }
        if ("珠海".equals(cityname)) {
            city_code = "0756";
        }
        if ("东莞".equals(cityname)) {
            city_code = "0769";
        }
        if ("佛山".equals(cityname)) {
            city_code = "0757";
        }
        if ("惠州".equals(cityname)) {
            city_code = "0752";
        }
        if ("江门".equals(cityname)) {
            city_code = "0750";
        }
        if ("中山".equals(cityname)) {
            city_code = "0760";
        }
        if ("汕头".equals(cityname)) {
            city_code = "0754";
        }
        if ("湛江".equals(cityname)) {
            city_code = "0759";
        }
        if ("潮州".equals(cityname)) {
            city_code = "0768";
        }
        if ("河源".equals(cityname)) {
            city_code = "0762";
        }
        if ("揭阳".equals(cityname)) {
            city_code = "0663";
        }
        if ("茂名".equals(cityname)) {
            city_code = "0668";
        }
        if ("梅州".equals(cityname)) {
            city_code = "0753";
        }
        if ("清远".equals(cityname)) {
            city_code = "0763";
        }
        if ("韶关".equals(cityname)) {
            city_code = "0751";
        }
        if ("汕尾".equals(cityname)) {
            city_code = "0660";
        }
        if ("阳江".equals(cityname)) {
            city_code = "0662";
        }
        if ("云浮".equals(cityname)) {
            city_code = "0766";
        }
        if ("肇庆".equals(cityname)) {
            city_code = "0758";
        }
        // Run headed by 南宁. Here 崇左 "1771" and 南宁 "0771" differ only in the first digit, and so do
        // 贵港 "1775" and 玉林 "0775".
        if ("南宁".equals(cityname)) {
            city_code = "0771";
        }
        if ("北海".equals(cityname)) {
            city_code = "0779";
        }
        if ("防城港".equals(cityname)) {
            city_code = "0770";
        }
        if ("桂林".equals(cityname)) {
            city_code = "0773";
        }
        if ("柳州".equals(cityname)) {
            city_code = "0772";
        }
        if ("崇左".equals(cityname)) {
            city_code = "1771";
        }
        if ("来宾".equals(cityname)) {
            city_code = "1772";
        }
        if ("梧州".equals(cityname)) {
            city_code = "0774";
        }
        if ("河池".equals(cityname)) {
            city_code = "0778";
        }
        if ("玉林".equals(cityname)) {
            city_code = "0775";
        }
        if ("贵港".equals(cityname)) {
            city_code = "1775";
        }
        if ("贺州".equals(cityname)) {
            city_code = "1774";
        }
        if ("钦州".equals(cityname)) {
            city_code = "0777";
        }
        if ("百色".equals(cityname)) {
            city_code = "0776";
        }
        // Run headed by 贵阳. Keys such as 黔东南, 黔西南 and 黔南 overlap in characters, but equals
        // compares whole strings. "黔南" therefore matches only its own test and returns "0854".
        if ("贵阳".equals(cityname)) {
            city_code = "0851";
        }
        if ("安顺".equals(cityname)) {
            city_code = "0853";
        }
        if ("遵义".equals(cityname)) {
            city_code = "0852";
        }
        if ("六盘水".equals(cityname)) {
            city_code = "0858";
        }
        if ("毕节".equals(cityname)) {
            city_code = "0857";
        }
        if ("黔东南".equals(cityname)) {
            city_code = "0855";
        }
        if ("黔西南".equals(cityname)) {
            city_code = "0859";
        }
        if ("黔南".equals(cityname)) {
            city_code = "0854";
        }
        if ("铜仁".equals(cityname)) {
            city_code = "0856";
        }
        if ("海口".equals(cityname)) {
            city_code = "0898";
        }
        if ("三亚".equals(cityname)) {
            city_code = "0899";
        }
        // Several keys in this run carry the 县 suffix, and matching is exact. Input "白沙" without
        // the suffix returns "", while "白沙县" returns "0802". Others in the same run, such as 东方
        // and 琼海, have no suffix, so callers cannot add or strip it uniformly.
        if ("白沙县".equals(cityname)) {
            city_code = "0802";
        }
        if ("保亭县".equals(cityname)) {
            city_code = "0801";
        }
        if ("昌江县".equals(cityname)) {
            city_code = "0803";
        }
        if ("澄迈县".equals(cityname)) {
            city_code = "0804";
        }
        if ("定安县".equals(cityname)) {
            city_code = "0806";
        }
        if ("东方".equals(cityname)) {
            city_code = "0807";
        }
        if ("乐东县".equals(cityname)) {
            // 乐东县 "2802" and 白沙县 "0802" share their last three digits. Likewise 临高县 "1896" and 那曲
            // "0896" further down differ only in the first digit.
            city_code = "2802";
        }
        if ("临高县".equals(cityname)) {
            city_code = "1896";
        }
        if ("陵水县".equals(cityname)) {
            city_code = "0809";
        }
        if ("琼海".equals(cityname)) {
            city_code = "1894";
        }
        if ("琼中县".equals(cityname)) {
            city_code = "1899";
        }
        if ("屯昌县".equals(cityname)) {
            city_code = "1892";
        }
        if ("万宁".equals(cityname)) {
            city_code = "1898";
        }
        if ("文昌".equals(cityname)) {
            city_code = "1983";
        }
        if ("五指山".equals(cityname)) {
            city_code = "1897";
        }
        if ("儋州".equals(cityname)) {
            city_code = "0805";
        }
        // Run headed by 石家庄. Every value in this run starts with "03", but that prefix is not
        // unique to it; the run headed by 郑州 below also starts with "03".
        if ("石家庄".equals(cityname)) {
            city_code = "0311";
        }
        if ("保定".equals(cityname)) {
            city_code = "0312";
        }
        if ("承德".equals(cityname)) {
            city_code = "0314";
        }
        if ("邯郸".equals(cityname)) {
            city_code = "0310";
        }
        if ("唐山".equals(cityname)) {
            city_code = "0315";
        }
        if ("秦皇岛".equals(cityname)) {
            city_code = "0335";
        }
        if ("沧州".equals(cityname)) {
            city_code = "0317";
        }
        if ("衡水".equals(cityname)) {
            city_code = "0318";
        }
        if ("廊坊".equals(cityname)) {
            city_code = "0316";
        }
        if ("邢台".equals(cityname)) {
            city_code = "0319";
        }
        if ("张家口".equals(cityname)) {
            city_code = "0313";
        }
        if ("郑州".equals(cityname)) {
            city_code = "0371";
        }
        if ("洛阳".equals(cityname)) {
            city_code = "0379";
        }
        if ("开封".equals(cityname)) {
            city_code = "0378";
        }
        if ("许昌".equals(cityname)) {
            city_code = "0374";
        }
        if ("安阳".equals(cityname)) {
            city_code = "0372";
        }
        if ("平顶山".equals(cityname)) {
            city_code = "0375";
        }
        if ("鹤壁".equals(cityname)) {
            city_code = "0392";
        }
        if ("焦作".equals(cityname)) {
            city_code = "0391";
        }
        // 济源 "1391" and 焦作 "0391" differ only in their first digit, so any comparison must use the
        // whole string.
        if ("济源".equals(cityname)) {
            city_code = "1391";
        }
        if ("漯河".equals(cityname)) {
            city_code = "0395";
        }
        if ("南阳".equals(cityname)) {
            city_code = "0377";
        }
        if ("濮阳".equals(cityname)) {
            city_code = "0393";
        }
        if ("三门峡".equals(cityname)) {
            city_code = "0398";
        }
        if ("商丘".equals(cityname)) {
            city_code = "0370";
        }
        if ("新乡".equals(cityname)) {
            city_code = "0373";
        }
        if ("信阳".equals(cityname)) {
            city_code = "0376";
        }
        if ("驻马店".equals(cityname)) {
            city_code = "0396";
        }
        if ("周口".equals(cityname)) {
            city_code = "0394";
        }
        // Run headed by 哈尔滨. Input "大兴安岭" must match the full four characters; a shorter string
        // such as "兴安" finds no key here and returns "".
        if ("哈尔滨".equals(cityname)) {
            city_code = "0451";
        }
        if ("大庆".equals(cityname)) {
            city_code = "0459";
        }
        if ("齐齐哈尔".equals(cityname)) {
            city_code = "0452";
        }
        if ("佳木斯".equals(cityname)) {
            city_code = "0454";
        }
        if ("大兴安岭".equals(cityname)) {
            city_code = "0457";
        }
        if ("黑河".equals(cityname)) {
            city_code = "0456";
        }
        if ("鹤岗".equals(cityname)) {
            city_code = "0468";
        }
        if ("鸡西".equals(cityname)) {
            city_code = "0467";
        }
        if ("牡丹江".equals(cityname)) {
            city_code = "0453";
        }
        if ("七台河".equals(cityname)) {
            city_code = "0464";
        }
        if ("绥化".equals(cityname)) {
            city_code = "0455";
        }
        if ("双鸭山".equals(cityname)) {
            city_code = "0469";
        }
        if ("伊春".equals(cityname)) {
            city_code = "0458";
        }
        // Another three-digit value, like those for 北京, 上海 and 广州 above.
        if ("武汉".equals(cityname)) {
            city_code = "027";
        }
        if ("襄阳".equals(cityname)) {
            city_code = "0710";
        }
        if ("十堰".equals(cityname)) {
            city_code = "0719";
        }
        if ("黄石".equals(cityname)) {
            city_code = "0714";
        }
        if ("鄂州".equals(cityname)) {
            city_code = "0711";
        }
        if ("恩施".equals(cityname)) {
            city_code = "0718";
        }
        if ("黄冈".equals(cityname)) {
            city_code = "0713";
        }
        if ("荆州".equals(cityname)) {
            city_code = "0716";
        }
        if ("荆门".equals(cityname)) {
            city_code = "0724";
        }
        if ("随州".equals(cityname)) {
            city_code = "0722";
        }
        if ("宜昌".equals(cityname)) {
            city_code = "0717";
        }
        // 天门 "1728", 潜江 "2728" and 仙桃 "0728" end in the same three digits. As integers they become
        // 1728, 2728 and 728, so only the full strings keep all three apart.
        if ("天门".equals(cityname)) {
            city_code = "1728";
        }
        if ("潜江".equals(cityname)) {
            city_code = "2728";
        }
        if ("仙桃".equals(cityname)) {
            city_code = "0728";
        }
        if ("孝感".equals(cityname)) {
            city_code = "0712";
        }
        if ("咸宁".equals(cityname)) {
            city_code = "0715";
        }
        // 神农架 "1719" and 十堰 "0719" differ only in the first digit.
        if ("神农架".equals(cityname)) {
            city_code = "1719";
        }
        if ("长沙".equals(cityname)) {
            city_code = "0731";
        }
        if ("岳阳".equals(cityname)) {
            city_code = "0730";
        }
        if ("湘潭".equals(cityname)) {
            city_code = "0732";
        }
        if ("常德".equals(cityname)) {
            city_code = "0736";
        }
        if ("郴州".equals(cityname)) {
            city_code = "0735";
        }
        if ("衡阳".equals(cityname)) {
            city_code = "0734";
        }
        if ("怀化".equals(cityname)) {
            city_code = "0745";
        }
        if ("娄底".equals(cityname)) {
            city_code = "0738";
        }
        if ("邵阳".equals(cityname)) {
            city_code = "0739";
        }
        if ("益阳".equals(cityname)) {
            city_code = "0737";
        }
        if ("永州".equals(cityname)) {
            city_code = "0746";
        }
        if ("株洲".equals(cityname)) {
            city_code = "0733";
        }
        if ("张家界".equals(cityname)) {
            city_code = "0744";
        }
        if ("湘西".equals(cityname)) {
            city_code = "0743";
        }
        if ("长春".equals(cityname)) {
            city_code = "0431";
        }
        // The key 吉林 matches only that exact two-character input. A string with a trailing 省 or 市
        // falls through every test and returns "".
        if ("吉林".equals(cityname)) {
            city_code = "0432";
        }
        if ("延边".equals(cityname)) {
            // 延边 "1433" begins with 1, while the other values in this run begin with 0.
            city_code = "1433";
        }
        if ("白城".equals(cityname)) {
            city_code = "0436";
        }
        if ("白山".equals(cityname)) {
            city_code = "0439";
        }
        if ("辽源".equals(cityname)) {
            city_code = "0437";
        }
        if ("四平".equals(cityname)) {
            city_code = "0434";
        }
        if ("松原".equals(cityname)) {
            city_code = "0438";
        }
        if ("通化".equals(cityname)) {
            city_code = "0435";
        }
        // Run headed by 南京, whose value "025" has three digits. The rest of the run uses four
        // digits starting with "05".
        if ("南京".equals(cityname)) {
            city_code = "025";
        }
        if ("苏州".equals(cityname)) {
            city_code = "0512";
        }
        if ("常州".equals(cityname)) {
            city_code = "0519";
        }
        if ("连云港".equals(cityname)) {
            city_code = "0518";
        }
        if ("泰州".equals(cityname)) {
            city_code = "0523";
        }
        if ("无锡".equals(cityname)) {
            city_code = "0510";
        }
        if ("徐州".equals(cityname)) {
            city_code = "0516";
        }
        if ("扬州".equals(cityname)) {
            city_code = "0514";
        }
        if ("镇江".equals(cityname)) {
            city_code = "0511";
        }
        if ("淮安".equals(cityname)) {
            city_code = "0517";
        }
        if ("南通".equals(cityname)) {
            city_code = "0513";
        }
        if ("宿迁".equals(cityname)) {
            city_code = "0527";
        }
        if ("盐城".equals(cityname)) {
            city_code = "0515";
        }
        if ("南昌".equals(cityname)) {
            city_code = "0791";
        }
        if ("赣州".equals(cityname)) {
            city_code = "0797";
        }
        if ("九江".equals(cityname)) {
            city_code = "0792";
        }
        if ("景德镇".equals(cityname)) {
            city_code = "0798";
        }
        if ("吉安".equals(cityname)) {
            city_code = "0796";
        }
        if ("萍乡".equals(cityname)) {
            city_code = "0799";
        }
        if ("上饶".equals(cityname)) {
            city_code = "0793";
        }
        if ("新余".equals(cityname)) {
            city_code = "0790";
        }
        if ("宜春".equals(cityname)) {
            city_code = "0795";
        }
        if ("鹰潭".equals(cityname)) {
            city_code = "0701";
        }
        if ("抚州".equals(cityname)) {
            city_code = "0794";
        }
        // Run headed by 沈阳 with the three-digit "024". Input "朝阳" matches only the test in this
        // run and returns "0421".
        if ("沈阳".equals(cityname)) {
            city_code = "024";
        }
        if ("大连".equals(cityname)) {
            city_code = "0411";
        }
        if ("鞍山".equals(cityname)) {
            city_code = "0412";
        }
        if ("丹东".equals(cityname)) {
            city_code = "0415";
        }
        if ("抚顺".equals(cityname)) {
            city_code = "0413";
        }
        if ("锦州".equals(cityname)) {
            city_code = "0416";
        }
        if ("营口".equals(cityname)) {
            city_code = "0417";
        }
        if ("本溪".equals(cityname)) {
            city_code = "0414";
        }
        if ("朝阳".equals(cityname)) {
            city_code = "0421";
        }
        if ("阜新".equals(cityname)) {
            city_code = "0418";
        }
        if ("葫芦岛".equals(cityname)) {
            city_code = "0429";
        }
        if ("辽阳".equals(cityname)) {
            city_code = "0419";
        }
        if ("盘锦".equals(cityname)) {
            city_code = "0427";
        }
        if ("铁岭".equals(cityname)) {
            city_code = "0410";
        }
        // Run headed by 呼和浩特. Keys like 兴安盟 and 阿拉善盟 include 盟, so "阿拉善" without it returns "".
        if ("呼和浩特".equals(cityname)) {
            city_code = "0471";
        }
        if ("包头".equals(cityname)) {
            city_code = "0472";
        }
        if ("赤峰".equals(cityname)) {
            city_code = "0476";
        }
        if ("鄂尔多斯".equals(cityname)) {
            city_code = "0477";
        }
        if ("乌兰察布".equals(cityname)) {
            city_code = "0474";
        }
        if ("乌海".equals(cityname)) {
            city_code = "0473";
        }
        if ("兴安盟".equals(cityname)) {
            city_code = "0482";
        }
        if ("呼伦贝尔".equals(cityname)) {
            city_code = "0470";
        }
        if ("通辽".equals(cityname)) {
            city_code = "0475";
        }
        if ("阿拉善盟".equals(cityname)) {
            city_code = "0483";
        }
        if ("巴彦淖尔".equals(cityname)) {
            city_code = "0478";
        }
        if ("锡林郭勒".equals(cityname)) {
            city_code = "0479";
        }
        if ("银川".equals(cityname)) {
            city_code = "0951";
        }
        if ("石嘴山".equals(cityname)) {
            city_code = "0952";
        }
        if ("固原".equals(cityname)) {
            city_code = "0954";
        }
        if ("吴忠".equals(cityname)) {
            city_code = "0953";
        }
        if ("中卫".equals(cityname)) {
            // 中卫 "1953" and 吴忠 "0953" differ only in the first digit.
            city_code = "1953";
        }
        // Run headed by 西宁.
        if ("西宁".equals(cityname)) {
            city_code = "0971";
        }
        if ("黄南".equals(cityname)) {
            city_code = "0973";
        }
        if ("玉树".equals(cityname)) {
            city_code = "0976";
        }
        if ("果洛".equals(cityname)) {
            city_code = "0975";
        }
        if ("海东".equals(cityname)) {
            city_code = "0972";
        }
        if ("海西".equals(cityname)) {
            city_code = "0977";
        }
        // The key 海南 sits in this run, so input "海南" returns "0974". No entry in the run headed by
        // 海口 and 三亚 is reached by that name, because none of those keys equals "海南".
        if ("海南".equals(cityname)) {
            city_code = "0974";
        }
        if ("海北".equals(cityname)) {
            city_code = "0970";
        }
        // Run headed by 济南. Values here start with "05" or "06", so the prefix alone does not mark
        // the run.
        if ("济南".equals(cityname)) {
            city_code = "0531";
        }
        if ("青岛".equals(cityname)) {
            city_code = "0532";
        }
        if ("威海".equals(cityname)) {
            city_code = "0631";
        }
        if ("烟台".equals(cityname)) {
            city_code = "0535";
        }
        if ("潍坊".equals(cityname)) {
            city_code = "0536";
        }
        if ("泰安".equals(cityname)) {
            city_code = "0538";
        }
        if ("滨州".equals(cityname)) {
            city_code = "0543";
        }
        if ("德州".equals(cityname)) {
            city_code = "0534";
        }
        if ("东营".equals(cityname)) {
            city_code = "0546";
        }
        if ("菏泽".equals(cityname)) {
            city_code = "0530";
        }
        if ("济宁".equals(cityname)) {
            city_code = "0537";
        }
        if ("聊城".equals(cityname)) {
            city_code = "0635";
        }
        if ("临沂".equals(cityname)) {
            city_code = "0539";
        }
        if ("莱芜".equals(cityname)) {
            city_code = "0634";
        }
        if ("日照".equals(cityname)) {
            city_code = "0633";
        }
        if ("淄博".equals(cityname)) {
            city_code = "0533";
        }
        if ("枣庄".equals(cityname)) {
            city_code = "0632";
        }
        // Run headed by 太原. The values 朔州 "0349" and 忻州 "0350" fall just outside "0351" to "0359",
        // so any range check on these values would need to include them.
        if ("太原".equals(cityname)) {
            city_code = "0351";
        }
        if ("长治".equals(cityname)) {
            city_code = "0355";
        }
        if ("大同".equals(cityname)) {
            city_code = "0352";
        }
        if ("晋城".equals(cityname)) {
            city_code = "0356";
        }
        if ("晋中".equals(cityname)) {
            city_code = "0354";
        }
        if ("临汾".equals(cityname)) {
            city_code = "0357";
        }
        if ("吕梁".equals(cityname)) {
            city_code = "0358";
        }
        if ("朔州".equals(cityname)) {
            city_code = "0349";
        }
        if ("忻州".equals(cityname)) {
            city_code = "0350";
        }
        if ("运城".equals(cityname)) {
            city_code = "0359";
        }
        if ("阳泉".equals(cityname)) {
            city_code = "0353";
        }
        // Run headed by 西安, with the three-digit "029".
        if ("西安".equals(cityname)) {
            city_code = "029";
        }
        if ("安康".equals(cityname)) {
            city_code = "0915";
        }
        if ("宝鸡".equals(cityname)) {
            city_code = "0917";
        }
        if ("汉中".equals(cityname)) {
            city_code = "0916";
        }
        if ("商洛".equals(cityname)) {
            city_code = "0914";
        }
        if ("铜川".equals(cityname)) {
            city_code = "0919";
        }
        if ("渭南".equals(cityname)) {
            city_code = "0913";
        }
        if ("咸阳".equals(cityname)) {
            city_code = "0910";
        }
        if ("延安".equals(cityname)) {
            city_code = "0911";
        }
        if ("榆林".equals(cityname)) {
            city_code = "0912";
        }
        // Run headed by 成都, with the three-digit "028".
        if ("成都".equals(cityname)) {
            city_code = "028";
        }
        if ("绵阳".equals(cityname)) {
            city_code = "0816";
        }
        if ("资阳".equals(cityname)) {
            city_code = "0832";
        }
        if ("巴中".equals(cityname)) {
            city_code = "0827";
        }
        if ("德阳".equals(cityname)) {
            city_code = "0838";
        }
        if ("达州".equals(cityname)) {
            city_code = "0818";
        }
        if ("广安".equals(cityname)) {
            city_code = "0826";
        }
        if ("广元".equals(cityname)) {
            city_code = "0839";
        }
        if ("乐山".equals(cityname)) {
            city_code = "0833";
        }
        if ("泸州".equals(cityname)) {
            city_code = "0830";
        }
        // 眉山 "1833" and 乐山 "0833" differ only in the first digit, and so do 内江 "1832" and 资阳
        // "0832".
        if ("眉山".equals(cityname)) {
            city_code = "1833";
        }
        if ("内江".equals(cityname)) {
            city_code = "1832";
        }
        if ("南充".equals(cityname)) {
            city_code = "0817";
        }
        if ("攀枝花".equals(cityname)) {
            city_code = "0812";
        }
        if ("遂宁".equals(cityname)) {
            city_code = "0825";
        }
        if ("宜宾".equals(cityname)) {
            city_code = "0831";
        }
        if ("雅安".equals(cityname)) {
            city_code = "0835";
        }
        if ("自贡".equals(cityname)) {
            city_code = "0813";
        }
        if ("阿坝".equals(cityname)) {
            city_code = "0837";
        }
        if ("甘孜".equals(cityname)) {
            city_code = "0836";
        }
        if ("凉山".equals(cityname)) {
            city_code = "0834";
        }
        // Run headed by 拉萨. Every value in it starts with "089", which also covers 海口 "0898" and
        // 三亚 "0899" above, so that prefix does not identify the run.
        if ("拉萨".equals(cityname)) {
            city_code = "0891";
        }
        if ("日喀则".equals(cityname)) {
            city_code = "0892";
        }
        if ("阿里".equals(cityname)) {
            city_code = "0897";
        }
        if ("昌都".equals(cityname)) {
            city_code = "0895";
        }
        if ("林芝".equals(cityname)) {
            city_code = "0894";
        }
        if ("那曲".equals(cityname)) {
            city_code = "0896";
        }
        if ("山南".equals(cityname)) {
            city_code = "0893";
        }
        // Run headed by 乌鲁木齐.
        if ("乌鲁木齐".equals(cityname)) {
            city_code = "0991";
        }
        if ("石河子".equals(cityname)) {
            city_code = "0993";
        }
        if ("吐鲁番".equals(cityname)) {
            city_code = "0995";
        }
        if ("伊犁".equals(cityname)) {
            city_code = "0999";
        }
        if ("阿克苏".equals(cityname)) {
            city_code = "0997";
        }
        if ("阿勒泰".equals(cityname)) {
            city_code = "0906";
        }
        // Keys are matched exactly as written, here 巴音 and later 克孜勒. A longer string that merely
        // starts with the key is not equal to it, so it returns "".
        if ("巴音".equals(cityname)) {
            city_code = "0996";
        }
        if ("博尔塔拉".equals(cityname)) {
            city_code = "0909";
        }
        if ("昌吉".equals(cityname)) {
            city_code = "0994";
        }
        if ("哈密".equals(cityname)) {
            city_code = "0902";
        }
        if ("和田".equals(cityname)) {
            city_code = "0903";
        }
        if ("喀什".equals(cityname)) {
            city_code = "0998";
        }
        if ("克拉玛依".equals(cityname)) {
            city_code = "0990";
        }
        if ("克孜勒".equals(cityname)) {
            city_code = "0908";
        }
        if ("塔城".equals(cityname)) {
            city_code = "0901";
        }
        // Run headed by 昆明.
        if ("昆明".equals(cityname)) {
            city_code = "0871";
        }
        if ("玉溪".equals(cityname)) {
            city_code = "0877";
        }
        if ("楚雄".equals(cityname)) {
            city_code = "0878";
        }
        if ("大理".equals(cityname)) {
            city_code = "0872";
        }
        if ("红河".equals(cityname)) {
            city_code = "0873";
        }
        if ("曲靖".equals(cityname)) {
            city_code = "0874";
        }
        // 西双版纳 and 德宏 return values starting "069", while the rest of this run starts "08". The
        // prefix of a result does not reveal its run.
        if ("西双版纳".equals(cityname)) {
            city_code = "0691";
        }
        if ("昭通".equals(cityname)) {
            city_code = "0870";
        }
        if ("保山".equals(cityname)) {
            city_code = "0875";
        }
        if ("德宏".equals(cityname)) {
            city_code = "0692";
        }
        if ("迪庆".equals(cityname)) {
            city_code = "0887";
        }
        if ("丽江".equals(cityname)) {
            city_code = "0888";
        }
        if ("临沧".equals(cityname)) {
            city_code = "0883";
        }
        if ("怒江".equals(cityname)) {
            city_code = "0886";
        }
        if ("普洱".equals(cityname)) {
            city_code = "0879";
        }
        if ("文山".equals(cityname)) {
            city_code = "0876";
        }
        // Run headed by 杭州. Every value here starts with "057" or "058".
        if ("杭州".equals(cityname)) {
            city_code = "0571";
        }
        if ("宁波".equals(cityname)) {
            city_code = "0574";
        }
        if ("嘉兴".equals(cityname)) {
            city_code = "0573";
        }
        if ("绍兴".equals(cityname)) {
            city_code = "0575";
        }
        if ("温州".equals(cityname)) {
            city_code = "0577";
        }
        if ("舟山".equals(cityname)) {
            city_code = "0580";
        }
        if ("湖州".equals(cityname)) {
            city_code = "0572";
        }
        if ("金华".equals(cityname)) {
            city_code = "0579";
        }
        if ("丽水".equals(cityname)) {
            city_code = "0578";
        }
        if ("台州".equals(cityname)) {
            city_code = "0576";
        }
        if ("衢州".equals(cityname)) {
            city_code = "0570";
        }
        // The last two entries, 香港 and 澳门, return values starting with 1 like several entries
        // above. A rule based on the first digit therefore does not single them out.
        if ("香港".equals(cityname)) {
            city_code = "1852";
        }
        if ("澳门".equals(cityname)) {
            city_code = "1853";
        }
        // Returns the value set by the last test that matched, or the "" set at the start. No test
        // returns early, so every call runs all the comparisons whatever the input, and the cost
        // grows with each entry added. Each result is a string literal, so repeated calls with the
        // same name return the same interned instance.
        return city_code;

    }
}
