package com.tordarix.dr.img;

/** The class beside the program's images, to load them as resources */
public interface IImgProg {
}
