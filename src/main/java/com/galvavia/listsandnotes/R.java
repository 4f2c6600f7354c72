package com.galvavia.listsandnotes;

public final class R {
  private R() {}

  public static final class color {
    public static int app_icon_background=0x7f05001d;

    public static int black=0x7f050022;

    public static int darkgrey=0x7f050031;

    public static int grey=0x7f050060;

    public static int lightgrey=0x7f050063;

    public static int listicon_background=0x7f050064;

    public static int purple_200=0x7f0503a8;

    public static int purple_500=0x7f0503a9;

    public static int purple_700=0x7f0503aa;

    public static int teal_200=0x7f0503b7;

    public static int teal_700=0x7f0503b8;

    public static int white=0x7f0503bd;

    private color() {}
  }

  public static final class drawable {
    public static int background=0x7f070079;

    public static int background_dark=0x7f07007a;

    public static int listsandnotessmallbanner=0x7f07009d;

    private drawable() {}
  }

  public static final class mipmap {
    public static int app_icon=0x7f0d0000;

    public static int app_icon_foreground=0x7f0d0001;

    public static int app_icon_round=0x7f0d0002;

    private mipmap() {}
  }

  public static final class string {
    public static int aboutinfo=0x7f0f001b;

    public static int app_name=0x7f0f001f;

    public static int app_version=0x7f0f0020;

    public static int banner_background=0x7f0f0022;

    public static int changelog=0x7f0f002f;

    public static int yourdevbanner=0x7f0f012a;

    private string() {}
  }

  public static final class style {
    public static int Theme_ListsAndNotes=0x7f10026f;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules=0x7f120000;

    public static int data_extraction_rules=0x7f120001;

    private xml() {}
  }
}
