// Stand-in for Adblock Plus's AdblockEngine: a small Java engine over the filter file's plain domain (||host^) and substring rules, with @@ exceptions.
package org.adblockplus.libadblockplus.android;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AdblockEngine {
    private final Set<String> blockedHosts = new HashSet<>();
    private final Set<String> allowedHosts = new HashSet<>();
    private final List<String> blockedParts = new ArrayList<>();
    private final List<String> allowedParts = new ArrayList<>();
    private volatile boolean enabled = true;

    /**
     * Reads a patterns.ini (only its "[Subscription filters]" lines) or a plain filter list.
     * Element hiding, wildcard and regex rules are skipped; rule options ($...) are ignored.
     */
    AdblockEngine(File filterFile) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(filterFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean ini = lines.contains("[Subscription filters]");
        boolean take = !ini;
        for (String line : lines) {
            if (line.startsWith("[")) {
                if (ini) {
                    take = line.equals("[Subscription filters]");
                }
            } else if (take && !line.isEmpty() && !line.startsWith("!") && !line.contains("#")) {
                addRule(line.toLowerCase(Locale.ROOT));
            }
        }
    }

    private void addRule(String rule) {
        boolean allow = rule.startsWith("@@");
        if (allow) {
            rule = rule.substring(2);
        }
        int options = rule.indexOf('$');
        if (options >= 0) {
            rule = rule.substring(0, options);
        }
        if (rule.startsWith("||")) {
            rule = rule.substring(2);
            if (rule.endsWith("^")) {
                rule = rule.substring(0, rule.length() - 1);
            }
            if (rule.matches("[a-z0-9.-]+")) {
                (allow ? allowedHosts : blockedHosts).add(rule);
                return;
            }
        } else if (rule.startsWith("|")) {
            rule = rule.substring(1);
        }
        if (rule.endsWith("|")) {
            rule = rule.substring(0, rule.length() - 1);
        }
        boolean regex = rule.length() > 1 && rule.startsWith("/") && rule.endsWith("/");
        if (!rule.isEmpty() && !regex && !rule.contains("*") && !rule.contains("^")) {
            (allow ? allowedParts : blockedParts).add(rule);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the engine is enabled and a block rule, and no exception rule, matches the URL. */
    public boolean isBlocked(String url) {
        // This check takes only the URL, with no content type or referrer chain as the library's
        // check has, so a page-wide @@ exception cannot spare the requests that page makes.
        if (!enabled || url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        String host = Uri.parse(lower).getHost();
        return !matches(lower, host, allowedHosts, allowedParts)
                && matches(lower, host, blockedHosts, blockedParts);
    }

    private static boolean matches(String url, String host, Set<String> hosts, List<String> parts) {
        String h = host;
        while (h != null) {
            if (hosts.contains(h)) {
                return true;
            }
            int dot = h.indexOf('.');
            h = dot < 0 ? null : h.substring(dot + 1);
        }
        for (String part : parts) {
            if (url.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
