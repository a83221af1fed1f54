package mt.pack.util;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Looks up the multi-pack method once by reflection when the class is first used, so one jar runs
 * on servers with and without that method.
 */
public class VersionAdapter {

    private static Method addResourcePackMethod;
    private static boolean is1_20_3_OrHigher = false;

    static {
        try {
            // Пытаемся найти метод API 1.20.3+:
            // player.addResourcePack(UUID id, String url, byte[] hash, String prompt, boolean force)
            addResourcePackMethod = Player.class.getMethod("addResourcePack", 
                    UUID.class, String.class, byte[].class, String.class, boolean.class);
            is1_20_3_OrHigher = true;
            Bukkit.getLogger().info("[PackMT] Обнаружено ядро 1.20.3+. Включена поддержка мульти-паков.");
        } catch (NoSuchMethodException e) {
            // Если метод не найден, значит сервер запущен на версии старее 1.20.3
            is1_20_3_OrHigher = false;
            Bukkit.getLogger().info("[PackMT] Обнаружено старое ядро (<1.20.3). Используется стандартный метод отправки.");
        }
    }

    /**
     * Универсальный метод для отправки ресурс-пака любой версии сервера
     */
    public static void sendPack(Player player, String url, String hexHash) {
        byte[] hashBytes = hexStringToByteArray(hexHash);

        if (is1_20_3_OrHigher && addResourcePackMethod != null) {
            // Сценарий 1.20.3+ (Несколько паков)
            try {
                // Генерируем детерминированный UUID для пака на основе постоянной строки.
                // Так как мы всегда будем стакать папки вместе, пака всегда будет 1.
                UUID packId = UUID.nameUUIDFromBytes("PackMT_MainPack".getBytes());
                
                addResourcePackMethod.invoke(
                        player, 
                        packId, 
                        url, 
                        hashBytes, 
                        "§aРесурс-пак сервера", // Текст в окне принятия пака
                        false                   // force = false (всегда спрашивать, а не жесткое принуждение)
                );
            } catch (Exception e) {
                // Any reflection failure falls back to the single-pack call.
                Bukkit.getLogger().warning("[PackMT] Ошибка Reflection при отправке пака. Пробуем старый метод...");
                player.setResourcePack(url, hashBytes);
            }
            
        } else {
            // Сценарий ниже 1.20.3 (Замена старого пака)
            player.setResourcePack(url, hashBytes);
        }
    }

    // Преобразование строки sha-1 в массив байт, который ест сервер
    private static byte[] hexStringToByteArray(String s) {
        // Защита от отсутствия хэша
        if (s == null || s.isEmpty()) return new byte[0];
        
        int len = s.length();
        // Expects an even number of hex characters. Two characters make one byte, so a
        // 40-character SHA-1 gives 20 bytes.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // The high digit is shifted left by 4 and the low digit added: "ff" gives 15*16+15 =
            // 255, stored as byte -1.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
