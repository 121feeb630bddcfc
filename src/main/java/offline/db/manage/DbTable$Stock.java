package offline.db.manage;

public class DbTable$Stock {}
