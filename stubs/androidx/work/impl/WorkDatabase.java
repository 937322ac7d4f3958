// Stand-in for the background work scheduler's database; the bridge only holds one.
package androidx.work.impl;

public class WorkDatabase {
}
