/*
 * Steps right through all five main menu items and back round to the first, checking that
 * selectedArrow is 2 after each right press and 1 after a left press. Left from the first item
 * wraps to the last, 退出游戏, and the left soft key opens the highlighted item, help on screen 8.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest extends GameHarness {

    @Test
    public void leftAndRightCycleTheItemsWithTheArrowsAndLeftSoftOpensOne() {
        start();
        waitForScreen(3);
        String[] seen = new String[6];
        for (int i = 0; i < 5; i++) {
            seen[i] = screen.menuItems[screen.menuIndex];
            press(RIGHT);
            assertEquals(2, screen.selectedArrow);
        }
        seen[5] = screen.menuItems[screen.menuIndex];
        assertEquals("开始游戏 关卡选择 游戏帮助 声音设置 退出游戏 开始游戏", String.join(" ", seen));
        press(LEFT);
        assertEquals("退出游戏", screen.menuItems[screen.menuIndex]);
        assertEquals(1, screen.selectedArrow);
        press(LEFT);
        press(LEFT);
        assertEquals("游戏帮助", screen.menuItems[screen.menuIndex]);
        press(LEFT_SOFT);
        waitForScreen(8);
    }
}
