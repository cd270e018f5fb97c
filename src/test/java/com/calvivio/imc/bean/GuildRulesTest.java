/*
 * Plain JUnit without Robolectric, since nothing here touches Android: Page, ResponseBean and
 * three greenDAO PropertyConverter classes are built directly or through Gson. Each test walks a
 * table of inputs and expected results.
 */
package com.calvivio.imc.Bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.junit.Test;

/**
 * The rules the guild jobs rest on: paging, the server's answer, and the converters.
 */
public class GuildRulesTest {
    private final Gson gson = new Gson();

    @Test
    public void pageAsksForTheNextPageUntilTheLastAndResets() {
        // The page size is 5, and before any update the page to ask for is 1.
        Page page = new Page(5);
        assertEquals(1, page.getNextPage());
        assertFalse(page.isEOF());
        page.update(gson.fromJson("{\"page\":1,\"pageSize\":5,\"pageCount\":2}", Page.class));
        // An update with null is expected to change nothing.
        page.update(null);
        assertEquals(2, page.getNextPage());
        assertFalse(page.isEOF());
        // Page 2 of pageCount 2 is the last page.
        page.update(gson.fromJson("{\"page\":2,\"pageSize\":5,\"pageCount\":2}", Page.class));
        assertTrue(page.isEOF());
        page.reset();
        assertEquals(1, page.getNextPage());
        assertFalse(page.isEOF());
    }

    @Test
    public void responseSucceedsOnStateOkAndWithDataWhenDataIsNeeded() {
        String[] answers = {"{\"state\":\"ok\",\"dataObject\":{\"id\":1}}", "{\"state\":\"ok\",\"msg\":\"done\"}",
                "{\"state\":\"ok\",\"dataObject\":null}", "{\"state\":\"fail\",\"msg\":\"no\",\"dataObject\":{}}"};
        // Column 0 is for isSuccess(false) and column 1 for isSuccess(true). State ok alone is
        // enough when no data is needed, a missing or null dataObject fails when data is needed,
        // and state fail fails both ways even with a dataObject.
        boolean[][] expected = {{true, true}, {true, false}, {true, false}, {false, false}}; // without / with data needed
        for (int i = 0; i < answers.length; i++) {
            ResponseBean bean = gson.fromJson(answers[i], ResponseBean.class);
            assertEquals(answers[i], expected[i][0], bean.isSuccess(false));
            assertEquals(answers[i], expected[i][1], bean.isSuccess(true));
        }
    }

    @Test
    public void convertersMapIdsBothWaysUnknownIdsAsCodedNullBothWays() {
        // For TypeExchange, id 0 is GIVE, 1 is EXCHANGE and 2 is WANTED, and an unknown id falls
        // back to EXCHANGE.
        check(new TypeExchange.TypeExchangeConverter(), TypeExchange.EXCHANGE, TypeExchange.GIVE, TypeExchange.EXCHANGE, TypeExchange.WANTED);
        check(new TypeUser.TypeUserConverter(), TypeUser.GANG, TypeUser.QQ, TypeUser.WX, TypeUser.GANG);
        check(new TypeMember.TypeUserConverter(), TypeMember.GANG, TypeMember.QQ, TypeMember.WX, TypeMember.GANG);
    }

    /** byId[i] is the value of id i. */
    @SafeVarargs
    private static <T> void check(PropertyConverter<T, Integer> converter, T unknown, T... byId) {
        // Every id has to map to its value and back to the same id.
        for (int id = 0; id < byId.length; id++) {
            assertEquals(byId[id], converter.convertToEntityProperty(id));
            assertEquals(Integer.valueOf(id), converter.convertToDatabaseValue(byId[id]));
        }
        // 7 is outside every table here, so it exercises the fallback value.
        assertEquals(unknown, converter.convertToEntityProperty(7));
        // null maps to null in both directions instead of to the fallback.
        assertNull(converter.convertToEntityProperty(null));
        assertNull(converter.convertToDatabaseValue(null));
    }
}
