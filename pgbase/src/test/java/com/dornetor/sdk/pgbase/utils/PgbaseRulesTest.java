package com.dornetor.sdk.pgbase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Pair;

import com.dornetor.sdk.pgbase.crypto.TripleDes;
import com.dornetor.sdk.pgbase.data.BaseAuthResultVO;
import com.dornetor.sdk.pgbase.data.MessageListVO;
import com.dornetor.sdk.pgbase.data.ServerListResultVO;
import com.dornetor.sdk.pgbase.data.zone.City;
import com.dornetor.sdk.pgbase.data.zone.Zone;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PgbaseRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resultParsing() {
        BaseAuthResultVO ok = BaseAuthResultVO.fromJson(
                "{\"code\":1,\"message\":\"\",\"internalId\":\"1001\",\"accessKey\":\"k\",\"newRegister\":true,\"adUrl\":\"http://ad\"}");
        assertTrue(ok.isSuccess());
        assertEquals("1001", ok.getInternalId());
        assertEquals("k", ok.getSessionKey());
        assertTrue(ok.getNewUser());
        assertEquals("http://ad", ok.getAdUrl());

        BaseAuthResultVO failure = BaseAuthResultVO.fromJson("{\"code\":301,\"message\":\"wrong password\"}");
        assertFalse(failure.isSuccess());
        assertEquals(301, failure.getCode());
        assertEquals("wrong password", failure.getMessage());
        assertFalse(BaseAuthResultVO.fromJson("not json").isSuccess());

        ServerListResultVO servers = ServerListResultVO.fromJson("{\"code\":1,\"gameServers\":[{\"code\":\"1\",\"code2\":\"S1\","
                + "\"name\":\"one\",\"character\":\"\"}],\"lastLoginServer\":{\"code\":\"1\",\"code2\":\"S1\",\"name\":\"one\",\"character\":\"Hero\"}}");
        assertEquals("S1", servers.getGameServers().get(0).getCode2());
        assertEquals("Hero", servers.getLastLoginServer().getCharacter());

        // a refreshed message list holds only the new messages, in step with each other
        String messages = "{\"code\":1,\"unread\":1,\"messageList\":[{\"_id\":\"m1\",\"url\":\"http://m/1\","
                + "\"deeplinkURL\":\"\",\"unread\":true,\"message_text\":\"hi\",\"timestamp\":\"t\"}]}";
        MessageListVO.fromJson(messages);
        MessageListVO refreshed = MessageListVO.fromJson(messages.replace("m1", "m2"));
        assertEquals(Arrays.asList("m2"), refreshed.getMessageId());
        assertEquals(Arrays.asList("http://m/1"), refreshed.getMessageUrl());
        assertEquals(Arrays.asList(true), refreshed.getIsMessageRead());
        assertEquals(1, refreshed.getList().size());
    }

    @Test
    public void internalIdIsKeptEncryptedAndReadBack() {
        SDKUtils.saveInternalID(context, "1001");
        String atRest = PreferenceManager.getDefaultSharedPreferences(context).getString("InternalId", null);
        assertNotEquals("1001", atRest);
        assertFalse(atRest.contains("1001"));
        assertEquals("1001", SDKUtils.getInternalID(context));
        assertEquals("1001", SDKUtils.getLastLoginInternalID(context));

        SDKUtils.saveInternalID(context, "0");
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(context).getString("InternalId", null));
        assertEquals("0", SDKUtils.getInternalID(context));
    }

    @Test
    public void tripleDesPayloadDecryptsWithItsKey() throws Exception {
        String payload = "{\"itemCode\":\"gem100\",\"internalId\":\"1001\"}";
        String encoded = TripleDes.encode(payload, "demo-game-key");
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf("demo-game-key".getBytes(StandardCharsets.UTF_8), 24), "DESede"));
        assertEquals(payload, new String(cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP)), StandardCharsets.UTF_8));
    }

    @Test
    public void signatureIsMd5OfFieldsJoinedByBars() {
        BaseApiAsyncTask task = new BaseApiAsyncTask(context) {
            @Override
            protected List<Pair<String, String>> getParameters() {
                return null;
            }

            @Override
            protected String getApiURL() {
                return toSIG("pgmobile", "1001", "secret");
            }

            @Override
            protected void onResponse(String responseString) {
            }

            @Override
            protected void onSuccess() {
            }

            @Override
            protected void onFailure(ApiException ex) {
            }
        };
        // md5 of "pgmobile|1001|secret", lower-case hex
        assertEquals("0f88c488c1b6ee4c7d4e507644bfcbeb", task.getApiURL());
    }

    @Test
    public void emailAndPasswordValidation() {
        assertTrue(SDKUtils.validateEmail("player.one@mail.example.com"));
        assertFalse(SDKUtils.validateEmail("player.one@"));
        assertFalse(SDKUtils.validateEmail("no at sign.com"));
        assertTrue(SDKUtils.validatePassword("abc123XYZ"));
        assertFalse(SDKUtils.validatePassword("abc 123"));
        assertFalse(SDKUtils.validatePassword(""));
    }

    @Test
    public void googlePlayIntentWithAndWithoutReferrer() {
        Intent plain = SDKUtils.getGooglePlayIntent(context, "com.game", "", "ad");
        assertEquals("https://play.google.com/store/apps/details?id=com.game", plain.getData().toString());
        Intent referred = SDKUtils.getGooglePlayIntent(context, "com.game", "fb", "ad");
        assertEquals("https://play.google.com/store/apps/details?id=com.game&referrer=utm_source%3Dfb%26utm_medium%3Dad",
                referred.getData().toString());
        assertTrue((referred.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void zoneLookups() {
        assertEquals(23, Zone.getCityCount());
        int taipei = Zone.getCityIndex("0002");
        City city = Zone.getCity(taipei);
        assertEquals("台北市", city.getTitle());
        assertEquals(6, city.getAreaIndex("110"));
        assertEquals("110", city.getArea(6).getCode());
        assertEquals(-1, city.getAreaIndex("200"));
        assertEquals(-1, Zone.getCityIndex("2"));
    }
}
