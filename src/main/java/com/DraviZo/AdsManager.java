package com.DraviZo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Map;

/**
 * Central ad helper. SDK start, banners and banner height are skipped once isActivated reports
 * true; InterstitialHelper does not check it.
 */
public class AdsManager {
    /**
     * Passed as the first offset to DeviceUtils.addToDate in saveActivation, so it sets how far
     * past today the stored expiry lies.
     */
    private static int salt = 30;
    /**
     * Process-wide cache: -1 not yet read, 0 not activated, 1 activated. Only the first
     * isActivated call reads preferences; later calls return this value.
     */
    private static int adState = -1;
    /**
     * Each ciphertext in getAdUnitId decrypts only with the key passed next to it; moving a string
     * to the other key breaks its id.
     */
    public static String keyBanner = "FA0A8AE5BA056D24AE213932A7509149";
    public static String keyInterstitial = "FA498255BA056D2716533932A75ABE10";
    /**
     * Key for the value stored under "prp160119"; saveActivation and isActivated must use the same
     * one.
     */
    public static String keyPrefs = "10AA452E9A82F55BA0D3EFD12EFFADE7";

    /**
     * Maps a platform code to an ad unit id. Several codes share one ciphertext and so yield the
     * same id. Decryption runs on every call; nothing is cached.
     */
    public static String getAdUnitId(int platform) {
        String id;
        switch (platform) {
            case 2:
                id = DeviceUtils.decrypt("E16EEDEF1DDA1DD1F7AF1DE07C11E7EEEA174C13DF2BE1D0D7A13D2DEC17DF9EDC118A107B7F0C1F16C72C1F15B76EB1E19DDCEE6DFD9AE118FC68DEFFC11D3B7E3C11D4FFFA7F7AE111DCDFF72DCD1E1EDDF8DBE6DF7FCFED1FD17EAD6E8A1DE16CED6D9DDA1DDF1F3EEEDBD7D2EEBD1E1FDE7CFE73B111A7FDF6", keyInterstitial);
                break;
            case 3:
                id = DeviceUtils.decrypt("E16EEDEF1DDA1DD1F7AF1DE07C11E7EEEA174C13DF2BE1D0D7A13D2DEC17DF9EDC118A107B7F0C1F16C72C1F15B76EB1E19DDCEE6DFD9AE118FC68DEFFC11D3B7E3C11D4FFFA7F7AE111DCDFF72DCD1E1EDDF8DBE6DF7FCFED1FD17EAD6E8A1DE16CED6D9DDA1DDF1F3EEEDBD7D2EEBD1E1FDE7CFE73B111A7FDF6", keyInterstitial);
                break;
            case 8:
                id = DeviceUtils.decrypt("E16EEDEF1DDA1DD1F7AF1DE07C11E7EEEA174C13DF2BE1D0D7A13D2DEC17DF9EDC118A107B7F0C1F16C72C1F15B76EB1E19DDCEE6DFD9AE118FC68DEFFC11D3B7E3C11D4FFFA7F7AE111DCDFF72DCD1E1EDDF8DBE6DF7FCFED1FD17EAD6E8A1DE16CED6D9DDA1DDF1F3EEEDBD7D2EEBD1E1FDE7CFE73B111A7FDF6", keyInterstitial);
                break;
            case 9:
                id = DeviceUtils.decrypt("F16DD1A1E17EBEFE1D0DD7BE117DA1FDF7FF4A13E2BEE1E0D7EADD13FD2FB17E9C118C10D7DBEF7E0EFCEEED116C72BE1E15EB76B119B69CF118AD6E8DDB1F1D3C7DDE3DDBE114BFDEE77DDAEE1DF11DEC72A1F18B67AF116A6FD9DB114BE71FFADD11E0FBD6DE9DFFB117DEC7E3AD111A68", keyInterstitial);
                break;
            case 10:
                id = DeviceUtils.decrypt("1FE61C1D17C107BED117B174AD132C107DB132C17D9DDC118DC1E07EEB70DBFF116BE72EC1D15C76DADE1E19FA69EAF1F1DD8C68FCE113B73EB1D14BD77EFEB1D11A72B118EC67AE11D4EC74A116EFA74CF1F12B76AD1EFD14FC7D1CE1DF1E1A76", keyInterstitial);
                break;
            case 22:
                id = DeviceUtils.decrypt("16F1A117C1F07FB11D7AE17F4A132AF1F07CE1F32CD179B118DFA107A7E0EEDAD116FEB7F2EB115C76B1F19DAED69A1EF18C68C11F3BF73FFB1F14B77B11ED1DB7E2EBE1D18EDA67DA119C74A113AF77CF1DDF1E6EB7F4A111BE73EC111B68", keyInterstitial);
                break;
            case 23:
                id = DeviceUtils.decrypt("1FF61FC117BF1FE0EDE7AD1E17EA174EAEF1FDDF32DADF1D07FC132BD179CED11F8BF107A70C1FDF16DC72C1E1F5DC7D6EA119CE6F9CED1FFDE1F8B6D8DA113FB73DB114BEE77A11F1EDCEDFFD7D2DB1D1D8ADEEDE67AE11EE5FFDB7D5EAE11FF6BEDEE75FFFAD1EF18AEED7E4A115DDEC6F9CD1E1DE1A7FD7", keyInterstitial);
                break;
            case 30:
                // One of the codes decrypted with keyBanner rather than keyInterstitial.
                id = DeviceUtils.decrypt("D14ED8B11E5B9DFFFF4BF11D5DCED16F1A130A9F4C1EF30FB1E66FFCED116FDB94FDDEB68CD103DEBDFF7F0BE102FBF74AFD1F0D6B67EEB1FE0FE5B66DA100A7DDEF1DBFEE10D1BE75FDA98EFC70FC1E05AE65BDDF102BD7FFEEF1CD101B68FBD1E03C74CDE97AF74CD97DDFB7F2", keyBanner);
                break;
            case 40:
                id = DeviceUtils.decrypt("161FEA117C10E7B11DF7ECEF1F74A13F2B107A1D3F2FC1FF79B118A107B70EB116B72FEDB1F15A76DB119A69B11EE8DCF68FC11D3A7DF3B1D14B77EEB111FB7F2A11D8B67B119A75B117A74FCDD1E1F7B70B11F8B76FCEDFE1D14C69", keyInterstitial);
                break;
            case 41:
                id = DeviceUtils.decrypt("1D61DCED1F17C107A11DE7EA17F4B13D2B107B132EDCDE1E79C118ECEFEDE1E07EFFFB70FFC1D16CD72ADE1D15CE7FEE6C11EEE9B6EFDD9ADF118FEDB68B11E3AD73CDE114BF77B1F11A7FF2B11E8CEE67DC11E1ECE7D6EDB1EFDD1DEEE8FAD71A1D11A69C116DEEBD7DDD1B11DF2EEEEECD7ED7", keyInterstitial);
                break;
            case 42:
                id = DeviceUtils.decrypt("1E61EA117A10DDDE7B1DE17A174B132FB10D7A132FB179EC1FEFE1F8BE1EE07B70B1D16EDAD72CF115AF76B119EC6F9FFA118DDC68DAEF113DB7E3DC11D4BD77B111CD72C1FFFEE1D8C6EE7AED11DDD5A69EFA110EB73EFA110FA69DFAF1FF10CE6F9FA118B7F5", keyInterstitial);
                break;
            case 43:
                id = DeviceUtils.decrypt("1DF61FA11FDD7FA10D7DECE1ED17BE17E4EEEFAFED13FDDFE2FA107C13F2FCD179FAF118A1E07CD7FED0DC116B72A11D5A76BE1E1FF9FFA6EF9EFB118A68A1E13B7F3BF114CD77CE11E1AFF72C11D8B67B1E12DB6E8A11D3BE7E1B1F13FC69B11F8C75AD11DD1C76", keyInterstitial);
                break;
            case 44:
                id = DeviceUtils.decrypt("1DEE6E1BDE117DDFDCDEDE1F07AD1E1E7AE174FEB13F2CD1F0F7A13EFFF2FCF1FD79BD118B107A70ECD116FC72BD115EC76BDE11DE9EA69EDEA118C68FC1EEF1DF3EA73A1FD1F4A7D7EDBF1D11EEA72EBE118BDFF6DD7C11E3C71AFFED117A7EE2CE119CDD7EE5A112CD6D8FB1DE12CF71", keyInterstitial);
                break;
            case 50:
                id = DeviceUtils.decrypt("1E61EAEEEED1D1FF7FB1E0D7CDED117CE174A1DF32EA1DFFE0EE7B1EF32EDA17E9FECF11F8AF107AFD70EA11EFFF6C72BF115DDDECFD7D6EEFEA1E1E9B6D9B118FDFEBF6F8EBFE11DF3A73DDFEEDB1DD1E4AD7DDF7EEEBF11F1C72C118CF67A118FC77A11F5FB76DBEF1EE1D2CE74CED11D9B69B1DE1D1A6F8", keyInterstitial);
                break;
            case 60:
                id = DeviceUtils.decrypt("16E1DAD117EC107AE117C174A132DFAF107AD132FFAF179B118A107B70B1EED1D6BEF7FF2FDC115EA7F6DADEF1E1EE9CD6EFEFF9FA1F1FE8EBF6FD8BED1D13FA73FB114A7DDF7B11F1FDFCE7FFD2AE11F8FBED6D7CD11F7DA74FAE1E12AE69B1DFED1F1DFA71A1D1DDDD6C75CE111C6EF9", keyInterstitial);
                break;
            case 61:
                id = DeviceUtils.decrypt("E161B117A10E7B117B174C1FEE3FD2FCEFEF1DF0EDEF7C132DEA179EDA11D8A1D07C70A11FFFF6AE7EE2C1E15BE76DB1E19CFF6F9CEF118AF68B113C73B114FDB77B1E11B7F2B118DA67DEC116B6EEE9C114AF72FB114DB6F8A11DD3C7D3C111DEB7E6", keyInterstitial);
                break;
            case 62:
                id = DeviceUtils.decrypt("161A117EA1D0F7DC1F1DE7B1EDDE7E4DDCE1F32FCDE1F0EEF7C132AED17FF9FA1D18EC107DECDE7DEFE0BE1ED16CF7F2FB115C7D6FBF11ED9DFC69B118EBFDFE6FD8C1E1EF3EA73EDA1D1FDF4DC77C1DEDDEDD11BD72B11DEF8C67FA11D9EDB6F8FCDFE1D19A75DA118AF74FC119AFD77EA1DEDE1E1DEA76", keyInterstitial);
                break;
            case 63:
                id = DeviceUtils.decrypt("E161B117CD1D07ECF1E17CFD17FEE4B1E32A107AF13E2A179DA118FEB1DD07C70B116EAFF72A115EC7D6C1F19C69FBF11FE8A6D8EBD1F13C73FEDB11FEE4B77EBD111B72BD11F8DFB67CDF113C73C11D1A6F8B110BD73DA111A77A111C77", keyInterstitial);
                break;
            case 64:
                id = DeviceUtils.decrypt("E161AD1F1F7C107FBEE1FD17A174FDB1FE32BFEDF107B1DD32CF1D7DF9A1FE1FEEF8A10D7CF7DD0EA1DF16DA72B1F15AFE76C119EB69AD1D18EC68FA1D13A73FC1DEF14A77EFDB1DEE1E1FDBF72EA1F1D8C67AD1FE1DFFF4B7F4BEE116FA7D5BE1EDD1E6AEE75A1ED10EEBD71EAF1D11DDBF71", keyInterstitial);
                break;
            case 70:
                id = DeviceUtils.decrypt("161BD11E7ECF10F7BF1F17DFDFDB174CED132BE10D7C1DE3E2DEC179DFC118AED1E0E7B70A116EDA7F2EA115C76CE11FEFF9DA69FBD118FFDDDA6F8A11DFFF3AF73A1D14FA77AE11FEEFD1DA72B1FD1F8A67AFFF115AF70DBF1EDD14CD74B11E7CF7D2EC111FDB6DE9CE111B73", keyInterstitial);
                break;
            case 71:
                id = DeviceUtils.decrypt("161CE11EE7A1F07A117CE1FE74EDC1DE3EDDFDFF2EFC10FE7B132C179CE11DDE8C107B70CE1F16CF7DE2C11E5CEFE76AE119EDA69CEFEF1EFD18CEFD68ADE113DDBE7FFFD3EBE114C7EEFFDD7FEEEDFFCEF111AF72FEEFAD11E8C67A11F6A75C1E1DFD2DB7F1BDED11D4DDDAE75B114C71DB1F11CE70", keyInterstitial);
                break;
            case 72:
                id = DeviceUtils.decrypt("E16DEDFDE1AF117DECE1F07AEDFFEDF11E7A1FE7D4FBE132A1DFF07FC132DADEEE179FFDCFFE118EA10D7BFDD70A116C7FEFF2FEA1F1FE5B7D6DAD119DA69EDBED1F1D8AF68BFE1F13A73AFE114DA7EDD7C1D11DEDBDDD7F2EA1FE1FD8A67DCD118C70C110C68B1E1FEF2EFBEDF68CD11F7EEDA73CE11D1C77", keyInterstitial);
                break;
            case 80:
                id = DeviceUtils.decrypt("E161A117B10DFD7B1E1F7FCFDF17EF4EDCEEEE132DBF1E0EED7DC13F2DB1EFF7E9FBDEFE118BE1DFDD07FB70C1D16B72EFDEC11FE5BF7D6B11E9AF69B118CED68FEA11DEE3DCFF73B11D4BFE77C111CE72B118AD6DD7A11F5B7EFEF0A1EF10EDFC73EDCD115C7DFDE1AD113BDD7DF0FB119B71", keyInterstitial);
                break;
            case 81:
                id = DeviceUtils.decrypt("161FEDDCD1DF17BE1D0E7FB117FDC17FE4FDB13DDF2FFEC1DFF07DC13EF2CE17DFE9C11FE8A1EF07EFFEEBF70C1F16A7E2DFEDCE1F15EAD76EA119EDEC6E9DDFA118B6EE8DFDEC11EF3CD73A1FDF14DC77A111ECDDD72BD1E18FEDFDA6D7CDD117B71CF11E9CEE7DD7AFD1D11CE71BE1F1D8AE75A1F11DBE77", keyInterstitial);
                break;
            case 82:
                id = DeviceUtils.decrypt("F16F1A117FADE107C117DC174EEEB1F32DDA107EEEFAEF132CE1D79DB11FEF8CD107BD70B1E16CFE7EF2FEEC1E1E5B76CD11F9AFE69AF1F18B6D8A1E1D3B73BFE1E14C77EFDDFCE1D1D1FEEEA7DFEFEEE2A118EAFD67C115DFB76C11FFF9BFE7DE2C1D1E4FB7D6BE11FDD5A7E1EAE115B7F1", keyInterstitial);
                break;
            case 85:
                id = DeviceUtils.decrypt("F1F61B117DDC107AF117A1E7D4FCD132DBD1D0D7DB13FD2B1E79B1FE18BFD10DD7BE70BDFD11FEF6B72DA11F5A7E6DCD1EEE19FFCD6F9C1DEDEE18DA6D8A1FF13FBEFDE7DD3A114DBFF7E7EDEFB111DC72AFF11FF8B67CE1FEE14FDEA7D1C119BDE73A1D13FA75C1EFE19C73DA1FFFFFF11AFF77", keyInterstitial);
                break;
            case 86:
                id = DeviceUtils.decrypt("1F6F1DAF117B10D7DADE117AD174B1E32C1D07FC132A1F7ED9ECD11ED8FB10F7AF7DE0AD1E16BD7E2B1D1DE5AE76CEFDFD119AED69FC1D18FC68AFDF11F3B7F3C1F14EFFBF77DA111C72CD1F18DAFD67CF115AEF76FA1EFF17EBE7F0ADE111EFB6EE9BE112DC7E5DEDB11FF1FDFA70", keyInterstitial);
                break;
            case 87:
                id = DeviceUtils.decrypt("E161EAED117FA107A117AFDDFF17E4DCDF1F32DEC1FD0E7BEEDDEE13FFFEEF2DBF17FFE9AE1F18A1E0D7EBD70EA1EFF16B7E2C115EDFA76DEEDC1E19DFFA69DA118DA6FDE8B113C7E3BFDF1D1F4C77AFEF11D1C72FAD11D8DEDDFDB6F7CFEEF1D1F7A7D1EBEF114ADDDF76B118AFD72BD1FF15C77CD11DD1FEFDCE76", keyInterstitial);
                break;
            case 110:
                id = DeviceUtils.decrypt("D16EE1DB117DC10D7C11DE7A174ADD132A1E07A1FE32EB179B1D18A1DD0D7B7DF0DDEB11D6FFEDA7DEFD2DAF115A76A1E19C6F9B118DBD68B11E3BD73A114AFDD77B111A7E2C1DFF18FEBEE67FB1E18DA75CDF1FF1E8FC7EEDEDE7BF11FEE7BD68FEDC113C7FE7B111BD68", keyInterstitial);
                break;
            case 111:
                id = DeviceUtils.decrypt("D1F6DFF1EBD1FDF17EAD107AFFD11F7BE17EF4EAF132A10D7FFA1FD3F2B1E79DFDDEFBEF11FD8CF107FB7FDE0C1F1F6BE7E2B115C76FB119A69BE118DDADD68EAF113FFFB73A114AFF77FB111EEDFFC72C118EDB67AEFD11F1DEEEECDE7EF0EA11F6AE74DFC1EE1E4BE7F1B1DD17ECFFD69B1D11BE68", keyInterstitial);
                break;
            case 112:
                id = DeviceUtils.decrypt("F161DEECFD1FD17A1D07C11D7EC174BD132AE10D7A1EE3DE2AD179ECDE118FB1D0D7DBEDDE70ECEF116A72DEC1F15AF76B1EF1E9DCD6D9FA1FD1E8DEFC68DAEE1F1F3B73CE11F4FB77AE111B72C118BFE6F7ADE112B75DDA114A71AE111FB75EEB11FE0FB71C11FF1EEA68", keyInterstitial);
                break;
            case 115:
                id = DeviceUtils.decrypt("E1EFE61A11E7B1D07EC11DE7EC1E74BD13E2CEE10FE7CE1F32C1E7DF9DDFBFF11EF8FA1E07C70B1E16ADF7FEF2DEC11FF5A76DB1EF19C69B1F1EFE8B6F8CEE113B73DB114FCF77CF111B72A118B67B1D14AE75FDFCF111DDB70A115EA71BD1DDFE17FEB6FF9DC111FFAD75", keyInterstitial);
                break;
            case 116:
                id = DeviceUtils.decrypt("161FA117FBE10F7DA11D7DB17F4AE132BFEDF10FD7C132EECF179C11E8C1E07DCF70CD11F6FEC72C11D5C76C119CF69EDA1E18FEAE68A113A73B114B7D7A11DD1CF72EEEA1D18A67DEDEDB116B69EC1D18B7D7FC1D12FA75DB1D10A71C11D1A7F3", keyInterstitial);
                break;
            case 118:
                id = DeviceUtils.decrypt("EFDFD161BE1DFD17BF1DD07B1EFDEDE1FDFED7EEA17F4A1F32DDFCD107A132A17E9BF1EE1E8AF10E7A7F0CE1F1E6DFEEA7D2B1E1E5C76BEE1D19DFDAFEF69EDC118EB68AFD113FB7FFF3DCEED11DDFF4C7F7C1E11AEF72B1E18B6E7BE1E18C71B111BEDFF71B11F1CFDD77A11F3CFD73B1DF1F1EFBDF76", keyInterstitial);
                break;
            case 119:
                id = DeviceUtils.decrypt("161EA117FEC1F0DE7BDE11D7C174B13D2A1DF07DADD1EF32EC1FD7DEEDD9EAF118FDDFC1EF07C70EFA1D1E6B7DF2A11F5B7D6EBEFD119B6EDD9CEDDF1F18A68FDBDD1D1FD3BF73DB114DC77B1FFFED11EFB72A118A67FEFCEDED1DEEE19EDB7D5B1D18EA7E7FBD1DDEDD1DDED9AFDD70DECF11D6C75EBD111B77", keyInterstitial);
                break;
            case 125:
                id = DeviceUtils.decrypt("DD14F8FCD115DA94FB1F1E5C161B130A9FEFED4BEFEDFF13E0DFDAE166DC11FDE6EA94FAE68A10DDF3DAFEED70FC10E2DFCD74CFF1E0FF6B6FD7B1E05DFC66DDB100BEEEE7FD1FDEAFF101AE7E5EEB98EECF70B105FFFFFAEE65BD1E03CEE7F5B10EF6C7FFE3AEDEF102C72DB100EA75C9DF8AD6E7", keyBanner);
                break;
            case 126:
                id = DeviceUtils.decrypt("14F8B11DED5BFD94B115FB161B130C94C1ED3F0BFE1E66C1F16C9E4BD6D8CE103A70CF102FC74DA10E6CD67FC105BE66C1F00A7D1AE101C7F5A9F8B70B105C6F5A1E06A6DFD8DCF10D6CD7DDD3A1FDED0E4FA75B105BE69AEE98FA67", keyBanner);
                break;
            case 130:
                id = DeviceUtils.decrypt("161AD117ADE1FED07A117FB17F4AFDDD132C1D07C132FBD179ECF118B1EFF0DF7B7FFE0A116FFEDCED7F2C11ED5A76CFEDFD119BDF6D9DAD118CDE68A11EF3C7D3FDEC11F4DB77B1E11B72AEEDFF1EF18FA67FC113BD7E7C1F1EFF4C6E8C11F2B70CF119C6F9C1DE1F1A73", keyInterstitial);
                break;
            case 131:
                id = DeviceUtils.decrypt("DE161FA117BD10D7EAE11E7B1F7F4A132EBFE107EFC13E2AFE179EA1FEF1FE8AFE107DC7D0A116B72A115AE76A1FD19DC69A118BF6E8DEECFE1F13A73DAFE114A77BD111EFEC72C11D8AD6E7FDB11DE5C72B111FC74EA119AFF74FAD1D12B71B111C69", keyInterstitial);
                break;
            case 135:
                id = DeviceUtils.decrypt("1FD48C115DA9DD4BE115A161AD1F30EC94AD1D30A166FEB116C9E4A68C103B70A1F0F2B74CEE1DD06FA67B10EFE5B66BD1D00C71DFCF10DFE1C7F5A9D8A7D0A1ED05FC65A9D9A68A100DC68A97B7F3A10D6CF71A9DDED8FFFC70", keyBanner);
                break;
            case 136:
                id = DeviceUtils.decrypt("E148B11D5FFDFB94FFC115B16EEED1A130B94CEE13FD0DDFA1F66BD1EDDFF16B94B6E8AD10D3EB7EF0A10EF2EFA74DAF106B67FAE10FFDDFF5C66EBFF100CE71C101B7FE5A98FA70FAF105C6ED5A100B7F3BE9E7DAF74CDE10D5FDBFF67C99C73DCD98A7E5", keyBanner);
                break;
            case 140:
                id = DeviceUtils.decrypt("148B11D5CDD9D4C115BFE16F1CD13F0EB9F4A1F30C166AF116EB94BE6D8C1F03A70C1E0F2C7FE4A106EC6FD7EB105B66BE100AE7DDFD1A10F1DA7D5B9F8DFA70A1E0F5B65FC105BE68B100ADD6DF7B103EB73BF106B75C98BE66", keyBanner);
                break;
            case 141:
                id = DeviceUtils.decrypt("148B1F1F5B94DFC1D15B161C1D30EC94DC130DB16D6A116EBE9F4EC6E8B103DC7E0A102FA7F4EC106FB67A105FB66FEB1F0D0B71CD101DB75DC98B70AD105BF6FD5ADD10D6DC73EDEC9D7A7F4FA101AD6D7A100FC67A98C6E8", keyBanner);
                break;
            case 145:
                id = DeviceUtils.decrypt("14D8EEFEA1DF15CE94DEC11F5B161A130FDDB9FEFF4EEC1E30FEDFA1F66C116C94AD6F8BE103BF70CF1E0D2C74AFEE106B6D7DCF105FBDFE6D6B10E0A71C101AF75DC98AD70DA10E5AED65B1F04AEDD70B10F5AE71A1E05A73B10E2B67DA98DB68", keyBanner);
                break;
            case 150:
                id = DeviceUtils.decrypt("1D61FC1FD17C107AE11E7FAEE1D7F4CFDE132C10D7C1F32C1D7FE9BF1D18FA107B7DE0B1D1D6FAEF72C115A7E6A11D9BF69FBD1EED18A68A11F3C73EBDF11FDEE4EB77DB1E11BE72C1D18FEAF67DDC111A74C1EE19EC68C118C7ED5A11D2A7E1EEA11EF1C7F7", keyInterstitial);
                break;
            case 151:
                id = DeviceUtils.decrypt("DED1DED6D1B1E17FBD1EFD07DEFEEB117AE1DEFF74DFC13D2A107DB1D3DE2EFEA179DA118FB1F0E7BF70DC1F16FB7ED2A1D15A76A119B6D9A1D18FEAD68BDD1D1DDE3AF73FEB11EF4EEDBFE77A111BFDEEE72DEDC11F8DBD67CE1DF1E3B69ADEDF11EEF6B75A116FDEB6DFEEEF8A1DD15FC73B11DFDFDE1C72", keyInterstitial);
                break;
            case 155:
                id = DeviceUtils.decrypt("F161CF1D17AD1F07EBDF1D17CE1D7ED4FB132EDFB107DEDDFFEB132A1E79A11FE8C1EDD07C7F0FBEE116EEFB7E2DA1DF15CE76DFC1EEF19DBE69FCD1ED18DC68CEEF11E3EB7E3AE1EE14B7E7DAF1EED11A7E2A11D8BE67FBF1DFE1E6EFC7E3BE1D1DF3C71FEEFFB111DEA76FFDBFEE11D5C7DEEE3A111EAF72", keyInterstitial);
                break;
            case 156:
                id = DeviceUtils.decrypt("16DE1C1F17FB107CD1D17EA174B13D2B107CE1E32A1D7E9C11DD8BD1F07B70EB1E1F6B72AE1E15C7DE6BEF119A69AF1D18B68EFC113FDC73C114FECD77BD111BFF72A118ADF6D7BD1D18EC68B110A77DA119C69B11D8DC75B1D11B68", keyInterstitial);
                break;
            case 157:
                id = DeviceUtils.decrypt("161FB117A107A11DE7FC17DE4CD13EFE2A107B1DE32CD1D7F9BEEE11F8FC1E07EEBDD70B116EBF7E2CFE115DDEA7D6AFF119CE6FD9FFAD118C68BF1F13CD73DAF11D4AD77FFC111A72EBFDE1ED18B67C119A72C118CF74B116AF7D3CEE1D1D1CE7FE7AD111DBDF68", keyInterstitial);
                break;
            case 160:
                id = DeviceUtils.decrypt("F161CF1D17AD1F07EBDF1D17CE1D7ED4FB132EDFB107DEDDFFEB132A1E79A11FE8C1EDD07C7F0FBEE116EEFB7E2DA1DF15CE76DFC1EEF19DBE69FCD1ED18DC68CEEF11E3EB7E3AE1EE14B7E7DAF1EED11A7E2A11D8BE67FBF1DFE1E6EFC7E3BE1D1DF3C71FEEFFB111DEA76FFDBFEE11D5C7DEEE3A111EAF72", keyInterstitial);
                break;
            case 161:
                id = DeviceUtils.decrypt("16DE1C1F17FB107CD1D17EA174B13D2B107CE1E32A1D7E9C11DD8BD1F07B70EB1E1F6B72AE1E15C7DE6BEF119A69AF1D18B68EFC113FDC73C114FECD77BD111BFF72A118ADF6D7BD1D18EC68B110A77DA119C69B11D8DC75B1D11B68", keyInterstitial);
                break;
            case 162:
                id = DeviceUtils.decrypt("161FB117A107A11DE7FC17DE4CD13EFE2A107B1DE32CD1D7F9BEEE11F8FC1E07EEBDD70B116EBF7E2CFE115DDEA7D6AFF119CE6FD9FFAD118C68BF1F13CD73DAF11D4AD77FFC111A72EBFDE1ED18B67C119A72C118CF74B116AF7D3CEE1D1D1CE7FE7AD111DBDF68", keyInterstitial);
                break;
            case 165:
                id = DeviceUtils.decrypt("DEE1D61C117EDA1DD0D7FC1DEFE17FB174FC13F2DBF107C132AD17EDDEEE9FEC11DDEF8ECDF107BE70FDFEEC116EEC72A115AED76EDA119BE69EBDE118AF68DA113B7F3CE114B77AF1F11CEE72FEBD118BE67FDDAF112B70EEBEF11FDDD1A76BFE116A76B116A7E1DA111C70", keyInterstitial);
                break;
            case 167:
                id = DeviceUtils.decrypt("161BDF11E7C10EF7FCD117C1F7E4ECE13EE2A1F0F7FB132C17D9A1F18B107C7F0BD1D16A7E2DC1D1F5AD7ED6A11E9C69A118EA6F8DA1E13AD7F3A114DFDDDB77BE111C72CE118EFC67FC113FAE74CD119CD7E3EBD114CFE69AD119EB73CED1DF11B7D3", keyInterstitial);
                break;
            case 170:
                id = DeviceUtils.decrypt("161BD11E7ECF10F7BF1F17DFDFDB174CED132BE10D7C1DE3E2DEC179DFC118AED1E0E7B70A116EDA7F2EA115C76CE11FEFF9DA69FBD118FFDDDA6F8A11DFFF3AF73A1D14FA77AE11FEEFD1DA72B1FD1F8A67AFFF115AF70DBF1EDD14CD74B11E7CF7D2EC111FDB6DE9CE111B73", keyInterstitial);
                break;
            case 171:
                id = DeviceUtils.decrypt("161CE11EE7A1F07A117CE1FE74EDC1DE3EDDFDFF2EFC10FE7B132C179CE11DDE8C107B70CE1F16CF7DE2C11E5CEFE76AE119EDA69CEFEF1EFD18CEFD68ADE113DDBE7FFFD3EBE114C7EEFFDD7FEEEDFFCEF111AF72FEEFAD11E8C67A11F6A75C1E1DFD2DB7F1BDED11D4DDDAE75B114C71DB1F11CE70", keyInterstitial);
                break;
            case 172:
                id = DeviceUtils.decrypt("E16DEDFDE1AF117DECE1F07AEDFFEDF11E7A1FE7D4FBE132A1DFF07FC132DADEEE179FFDCFFE118EA10D7BFDD70A116C7FEFF2FEA1F1FE5B7D6DAD119DA69EDBED1F1D8AF68BFE1F13A73AFE114DA7EDD7C1D11DEDBDDD7F2EA1FE1FD8A67DCD118C70C110C68B1E1FEF2EFBEDF68CD11F7EEDA73CE11D1C77", keyInterstitial);
                break;
            // Any unlisted code, including negative ones, gets this id instead of failing.
            default:
                id = DeviceUtils.decrypt("10FFD2EAE119CE103AFFFE68C1F48B6F8C1FD0D6A7E1FB104B1D18CD149B75C1E01CD70BE148DA75", keyBanner);
                break;
        }
        return id;
    }

    public static AdRequest buildAdRequest(Activity activity) {
        return buildAdRequestWithConsent(activity, true);
    }

    /**
     * Returns null if building throws. Callers hand the result straight to the SDK, where a null
     * request surfaces as an exception they catch.
     */
    public static AdRequest buildAdRequestWithConsent(Activity activity, boolean soundEnabled) {
        try {
            MobileAds.setAppMuted(!soundEnabled);
        } catch (Exception ignored) {
        }
        try {
            AdRequest.Builder b = new AdRequest.Builder();
            // When the consent dialog reports no relevant ads, the AdMob adapter gets npa=1, which
            // asks for non-personalized ads. The builder returns itself, so b.build() below
            // carries the extra.
            boolean hasNoRelevantAds = CookiesConsentDialog.hasNoRelevantAds(activity);
            if (hasNoRelevantAds) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest.Builder builder = b.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                builder.build();
            }
            return b.build();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Carries no network extras, so no npa flag whatever the consent state.
     */
    public static AdRequest buildDefaultAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * This method does not start the SDK for activated installs.
     */
    public static void initializeAds(Activity activity) {
        if (!isActivated(activity)) {
            try {
                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        for (String adapterClass : statusMap.keySet()) {
                            AdapterStatus status = statusMap.get(adapterClass);
                        }
                    }
                });
            } catch (Exception e) {
                Log.d("@@@@@Ads", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Loads and shows one interstitial at a time. interstitialAd and loaded are set together on
     * success and cleared together by resetState. loading is true only while a request is
     * outstanding.
     */
    public static class InterstitialHelper {
        long startTime = 0;
        Activity activity = null;
        int adIndex = 0;
        private boolean soundEnabled = true;
        com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd = null;
        private boolean loading = false;
        private boolean loaded = false; // فلگ برای وضعیت اطمینان از لود
        long lastShownTime = 0;
        private long lastLoadAttemptTime = 0;
        /**
         * Minimum gap between load attempts. A call within 10000 ms of the previous attempt is
         * dropped with no retry scheduled, even after a failure.
         */
        private static final long LOAD_COOLDOWN = 10000; // 10 ثانیه cooldown

        public InterstitialHelper(Activity activity, int adIndex) {
            this.activity = activity;
            this.adIndex = adIndex;
        }

        /**
         * Runs on load failure and on every show outcome. An interstitial object can be shown only
         * once, so it is dropped here.
         */
        final void resetState() {
            interstitialAd = null;
            loading = false;
            loaded = false; // ریست کردن فلگ
        }

        final void loadAd() {
            // بررسی برای جلوگیری از لود همزمان
            if (loading || loaded || interstitialAd != null) {
                return;
            }

            // بررسی cooldown برای جلوگیری از لود مکرر
            long currentTime = System.currentTimeMillis();
            // lastLoadAttemptTime starts at 0, so the first call always passes. Example: after an
            // attempt at t, a call at t+4000 ms is ignored and one at t+10000 ms proceeds.
            if (currentTime - lastLoadAttemptTime < LOAD_COOLDOWN) {
                return;
            }
            // Stamped before the request starts, so even a quick failure blocks the next attempt
            // for the full cooldown.
            lastLoadAttemptTime = currentTime;

            loading = true;
            loaded = false;
            // The SDK load is called on the main thread. runOnUiThread runs inline if already
            // there and posts otherwise.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // soundEnabled is read when this task runs, not when loadAd was called.
                        com.google.android.gms.ads.interstitial.InterstitialAd.load(
                                activity,
                                AdsManager.getAdUnitId(adIndex),
                                AdsManager.buildAdRequestWithConsent(activity, soundEnabled),
                                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                                        interstitialAd = ad;
                                        loading = false;
                                        loaded = true; // تنظیم فلگ وقتی که واقعا لود شد
                                    }

                                    @Override
                                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                                        resetState();
                                    }
                                }
                        );
                    } catch (Exception ex) {
                        Log.d("@@@@@Inter", "error : " + ex.getLocalizedMessage());
                        resetState();
                    }
                }
            });
        }

        /**
         * A null ad starts a load instead of a show. A held but not-loaded ad does nothing.
         */
        private void showLoadedAd(boolean finishAfterClose, Activity activityToFinish) {
            if (interstitialAd == null) {
                loadAd();
                return;
            }

            if (loaded) { // فقط وقتی که واقعا لود شده باشه
                // The helper state is cleared by FullScreenListener once the show resolves, not
                // here.
                activity.runOnUiThread(new ShowAdTask(this, finishAfterClose, activityToFinish));
            }
        }

        @SuppressWarnings("unused")
        public void preload() {
            loadAd();
        }

        @SuppressWarnings("unused")
        public boolean isReady() {
            return interstitialAd != null && loaded;
        }

        @SuppressWarnings("unused")
        public void setSoundEnabled(boolean soundEnabled) {
            this.soundEnabled = soundEnabled;
        }

        /**
         * Never starts a load; without an earlier preload nothing becomes ready.
         */
        public boolean showIfReady() {
            return tryShow(false, null);
        }

        /**
         * true means a show was scheduled, not that it appeared. activityToFinish must be
         * non-null when finishAfterClose is true, because it is finished after dismissal.
         */
        public boolean tryShow(boolean finishAfterClose, Activity activityToFinish) {
            if (interstitialAd != null && loaded) {
                showLoadedAd(finishAfterClose, activityToFinish);
                return true;
            }
            return false;
        }

    }

    public static AdView showBanner(Activity activity, View mainView, int platform, boolean requestAd) {
        return showBannerInternal(activity, mainView, platform, requestAd, 0, 0, 0);
    }

    public static AdView showBannerWithSize(Activity activity, View mainView, int platform, boolean requestAd, int bannerWidth, int bannerHeight, int bottomMargin) {
        return showBannerInternal(activity, mainView, platform, requestAd, bannerWidth, bannerHeight, bottomMargin);
    }

    /**
     * Wraps mainView in a new RelativeLayout with the banner bottom-centered and makes that the
     * activity content. mainView must have no parent yet, or addView throws. When activated,
     * mainView becomes the content directly and null is returned.
     */
    private static AdView showBannerInternal(Activity activity, View mainView, int platform, boolean requestAd,
                                             int bannerWidth, int bannerHeight, int bottomMargin) {
        if (!isActivated(activity)) {
            String adUnitId = getAdUnitId(platform);
            AdSize adaptiveSize = getAdSize(activity);
            // The custom size applies only when both dimensions are positive; AdSize takes them in
            // dp. Otherwise the adaptive full-width size is used.
            AdSize adSize = (bannerWidth > 0 && bannerHeight > 0)
                    ? new AdSize(bannerWidth, bannerHeight)
                    : adaptiveSize;

            AdView adView = new AdView(activity);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(adSize);

            RelativeLayout relativeLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // A zero or negative margin leaves the banner flush with the bottom.
            if (bottomMargin > 0) {
                adParams.setMargins(0, 0, 0, bottomMargin);
            }

            relativeLayout.addView(mainView);
            // Added after mainView, so the banner draws over it rather than pushing it up.
            relativeLayout.addView(adView, adParams);

            if (requestAd) {
                try {
                    AdRequest adRequest;
                    // Fixed sizes use the plain request. Adaptive banners go through the
                    // consent-aware one.
                    if (bannerWidth > 0 && bannerHeight > 0) {
                        adRequest = buildDefaultAdRequest();
                    } else {
                        adRequest = buildAdRequest(activity);
                    }
                    // A failed request is swallowed, and the empty AdView stays attached and
                    // visible.
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                    // Handle exception silently
                }
            }

            // Both branches call setContentView, so any content set earlier is replaced.
            activity.setContentView(relativeLayout);

            adView.setBackgroundColor(Color.TRANSPARENT);
            adView.setVisibility(View.VISIBLE);

            return adView;
        } else {
            activity.setContentView(mainView);
            return null;
        }
    }

    @SuppressWarnings("unused")
    public static float getBannerHeight(Activity activity) {
        if (isActivated(activity))
            return 0;
        else {
            AdSize bannerSize = getAdSize(activity);
            return bannerSize.getHeightInPixels(activity);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    public static boolean isActivated(Activity activity) {
        if (adState == -1) {
            adState = 0;
            try {
                SharedPreferences pref = activity.getSharedPreferences("dravizo", 0);
                String prp = pref.getString("prp160119", "");
                if (!TextUtils.isEmpty(prp)) {
                    prp = DeviceUtils.removeChecksum(prp);
                    prp = DeviceUtils.decrypt(prp, keyPrefs);
                    String[] prps = prp.split("\\|");
                    if (prps.length == 3) {
                        if (!prps[0].equals(DeviceUtils.getDeviceId())) {
                        } else if (!prps[1].equals(activity.getPackageName())) {
                        } else if (Integer.parseInt(prps[2]) < DeviceUtils.getTodayDateInt()) {
                        } else {
                            adState = 1;
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
        return adState == 1;
    }

    /**
     * Writes only when adState is 0, after isActivated has run and found nothing. If adState is
     * still -1, nothing is stored and activation lasts only for this process. An existing
     * activation is not extended.
     */
    public static void saveActivation(Activity activity) {
        if (adState == 1) return;
        if (adState == 0) {
            try {
                // The expiry is today's date int moved by salt through addToDate. isActivated
                // accepts it until today passes it.
                int expDate = DeviceUtils.addToDate(DeviceUtils.getTodayDateInt(), salt, 0, 0);
                String key = DeviceUtils.getDeviceId() + "|" + activity.getPackageName() + "|" + expDate;
                key = DeviceUtils.encrypt(key, keyPrefs);
                key = DeviceUtils.addChecksum(key);
                SharedPreferences pref = activity.getSharedPreferences("dravizo", 0);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("prp160119", key);
                // commit writes synchronously. A failed write is swallowed, and adState still
                // becomes 1 below.
                edit.commit();
            } catch (Throwable e) {
            }
        }
        adState = 1;
    }

    /**
     * Anchored adaptive banner for the current orientation, sized to the display width in dp.
     * Example: 1080 px at density 2.625 gives 411 dp (411.4 truncated).
     */
    public static AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
}
