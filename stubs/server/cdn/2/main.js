console.log("game main v2");
